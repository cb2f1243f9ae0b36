/*
 * Static helpers that join a name and an email into display strings, and that parse single or
 * comma-separated addresses into SimpleNameEmail values through EmailUtils.parseAddress.
 */
package com.valtevex.common.shared.user.base;

import com.valtevex.common.shared.mail.EmailUtils;
import com.valtevex.common.shared.user.INameEmail;

import java.util.ArrayList;
import java.util.List;

import org.xydra.index.query.Pair;

public class NameEmailUtils {

	public static String getNameOrEmail(String name, String email) {
		if (name == null) {
			return email;
		}
		return name;
	}

	public static String getNameAndEmail(String name, String email) {
		if (name == null)
			return email;
		return name + " (" + email + ")";
	}

	public static List<INameEmail> parseAddresses(String addresses) throws IllegalArgumentException {
		List<INameEmail> list = new ArrayList<INameEmail>();
		// Splits on every comma, and each untrimmed piece goes to parseAddress, whose
		// IllegalArgumentException stops the whole parse.
		String[] sep = addresses.split(",");
		for (String s : sep) {
			list.add(parseAddress(s));
		}
		return list;
	}

	public static INameEmail parseAddress(String address) throws IllegalArgumentException {
		Pair<String, String> nameEmail = EmailUtils.parseAddress(address);
		return new SimpleNameEmail(nameEmail.getFirst(), nameEmail.getSecond());
	}

	/**
	 * Manual demo that prints a sample encoded address and then its parsed name-and-email form.
	 */
	public static void main(String[] args) {
		String s = "=?utf-8?q?Jane_D=c3=b6e?= <jane.doe@mail.example>";
		System.out.println("=?utf-8?q?Jane_D=c3=b6e?= <jane.doe@mail.example>");
		System.out.println(parseAddress("=?utf-8?q?Jane_D=c3=b6e?= <jane.doe@mail.example>").getNameAndEmail());
	}

}
