package com.valtevex.common.server.util;

import com.google.common.collect.Sets;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

public class ArrayUtils {
	
	/**
	 * Instantiates a larger array and copies elements.
	 * 
	 * @param newArrayComponentType type of new array in case array is null
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Object> T copyArrayGrowN(T array, Class<?> newArrayComponentType, int n) {
		T newArray;
		if(array != null) {
			int arrayLength = Array.getLength(array);
			newArray = (T)Array
			        .newInstance(array.getClass().getComponentType(), arrayLength + n);
			System.arraycopy(array, 0, newArray, 0, arrayLength);
		} else {
			newArray = (T)Array.newInstance(newArrayComponentType, n);
		}
		return newArray;
	}
	
	/**
	 * Create new array with the given elements appended at the end.
	 * 
	 * Inspired by Apache lang3 ArrayUtils, but not dependent from types of the
	 * array.
	 * 
	 * @param array can be null - then a new array containing just the elements
	 *            will be returned. null can only be used when elements are
	 *            passed as arguments.
	 * @param elements can be null, then the original array remains unchanged
	 *            and will be returned. Supply explicit type() to add a null
	 *            element, e.g. <code> append(array, (String)null);

	 * </code>
	 * @return array with appended elements
	 */
	@SuppressWarnings({ "javadoc", "unchecked" })
	public static <T extends Object> T[] append(final T[] array, T... elements) {
		if(elements == null) {
			return array;
		} else {
			// Without an array the new array takes the component type of the varargs array.
			Class<?> type = array != null ? array.getClass().getComponentType() : elements.getClass().getComponentType();
			final int n = elements.length;
			final int oldLength = array == null ? 0 : array.length;
			final T[] newArray = copyArrayGrowN(array, type, n);
			for(int i = 0; i < n; i++) {
				// Elements go after the old contents, e.g. old length 2 plus 2 elements fills
				// slots 2 and 3.
				newArray[oldLength + i] = elements[i];
			}
			return newArray;
		}
	}
	
	/**
	 * Same as generics version but without type
	 */
	public static byte[] append(byte[] array, byte... elements) {
		if(elements == null) {
			return array;
		} else {
			Class<?> type = array != null ? array.getClass().getComponentType() : elements.getClass().getComponentType();
			final int n = elements.length;
			final int oldLength = array == null ? 0 : array.length;
			final byte[] newArray = copyArrayGrowN(array, type, n);
			for(int i = 0; i < n; i++) {
				newArray[oldLength + i] = elements[i];
			}
			return newArray;
		}
	}
	
	/**
	 * Remove the element at position <code>i</code> from array.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Object> T[] remove(final T[] array, int i) {
		assert array != null;
		
		assert i >= 0 && i < array.length;
		
		T newArray = (T)Array.newInstance(array.getClass().getComponentType(), array.length - 1);
		
		int firstHalf = i;
		if(firstHalf > 0) {
			// Copies the elements before i unchanged.
			System.arraycopy(array, 0, newArray, 0, firstHalf);
		}
		
		int secondHalf = array.length - i - 1;
		if(secondHalf > 0) {
			// Shifts the elements after i down one slot, e.g. removing index 1 of five copies
			// indices 2 to 4 into 1 to 3.
			System.arraycopy(array, i + 1, newArray, i, secondHalf);
		}
		
		return (T[])newArray;
	}
	
	/**
	 * Prints sample results of append and of remove at each index.
	 */
	public static void main(String[] args) {
		String[] foo = foo("a", "b");
		for(String string : foo) {
			System.out.println(string);
		}
		
		String[] bar = bar("a", "b");
		for(String string : bar) {
			System.out.println(string);
		}
		
		System.out.println("--");
		System.out.println(Arrays.toString(baz(0, "a", "b", "c", "d", "e")));
		System.out.println(Arrays.toString(baz(1, "a", "b", "c", "d", "e")));
		System.out.println(Arrays.toString(baz(2, "a", "b", "c", "d", "e")));
		System.out.println(Arrays.toString(baz(3, "a", "b", "c", "d", "e")));
		System.out.println(Arrays.toString(baz(4, "a", "b", "c", "d", "e")));
	}
	
	@SuppressWarnings("unused")
	private static String[] foo(String... a) {
		return append(a, "c", "d");
	}
	
	private static String[] bar(String... a) {
		return append(a);
	}
	
	private static String[] baz(int i, String... a) {
		return remove(a, i);
	}
	
	public static <T> T randomFromList(List<T> list) {
		assert list.size() > 0;
		// Math.random() is below 1.0, so i always stays below the list size.
		int i = (int)(Math.random() * list.size());
		return list.get(i);
	}
	
	public static <T> T randomFromList(T[] list) {
		assert list.length > 0;
		int i = (int)(Math.random() * list.length);
		return list[i];
	}
	
	/**
	 * @return true if both set contain the same elements. Order is ignored.
	 */
	public static <T> boolean equalSet(T[] a, T[] b) {
		// Duplicates collapse, so arrays of different lengths can still compare equal.
		Set<T> aSet = Sets.newHashSet(a);
		Set<T> bSet = Sets.newHashSet(b);
		return aSet.equals(bSet);
	}
}
