/*
 * Look up start tokens by type in a stack of open start tokens. One lookup only tests whether any
 * entry has the type; the other returns the innermost match or throws IllegalStateException.
 */
package de.dalsano.tokenpipe.impl;

import de.dalsano.tokenpipe.IToken;
import de.dalsano.tokenpipe.pipe.buffer.LookBackBuffer;

import java.util.Stack;

public class Utils {

	/**
	 * Scans bottom to top and stops at the first match; an empty stack gives false.
	 */
	public static boolean contextContains(Stack<IToken> startTokenStack, String tokenType) {
		for(IToken t:startTokenStack){
			if(t.getType().equals(tokenType))
				return true;
		}
		return false;
	}


	/**
	 * Delegates to the stack-only lookup and, on failure, throws a new IllegalStateException with
	 * a message that names the token buffer as well.
	 */
	public static IToken getEnclosingTokenOfType(Stack<IToken> startTokenStack, LookBackBuffer buffer, String tokenType) {
		try{
			return getEnclosingTokenOfType(startTokenStack, tokenType);
		}catch(IllegalStateException e){
			throw new IllegalStateException("Found no Start-'"+tokenType+"'-token on stack and in tokenBuffer");
		}
	}

	public static IToken getEnclosingTokenOfType(Stack<IToken> startTokenStack, String tokenType) throws IllegalStateException {
		// Walks from the top down, so the innermost match wins: for stack [p, b, p] and type p it
		// returns the entry at index 2.
		for(int i=startTokenStack.size()-1; i>=0; i--){
			IToken t = startTokenStack.get(i);
			if(t.getType().equals(tokenType))
				return t;
		}
		throw new IllegalStateException("startTokenStack.size="+startTokenStack.size()+", found no Start-'"+tokenType+"'-token on stack");
	}

}
