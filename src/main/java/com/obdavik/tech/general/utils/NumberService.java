/*
 * Static helpers for boxed Integer arrays, plus a modulo whose result is never negative for a
 * positive divisor.
 */
package com.obdavik.tech.general.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class NumberService
{
	public static boolean contains(Integer[] p_array, Integer p_num)
	{
		return Arrays.asList(p_array).contains(p_num);
	}
	
	public static int mod(int p_num, int p_mod)
	{
		int _res = p_num % p_mod;
		
		// Java's % keeps the dividend's sign, so a negative remainder is shifted up: mod(-1, 5)
		// gives -1 + 5 = 4.
		_res += (_res < 0) ? p_mod : 0;
		
		return _res;
	}
	
	public static Integer[] range(int p_from, int p_to)
	{
		List<Integer> _list = new ArrayList<Integer>();
		
		// Both ends are inclusive: range(2, 4) is [2, 3, 4], and p_from above p_to gives an empty
		// array.
		for (int i = p_from; i <= p_to; i++)
		{
			_list.add(i);
		}
		
		Integer[] _arr = new Integer[_list.size()];
		_list.toArray(_arr);
		
		return _arr;
	}

	public static Integer[] removeNumber(Integer[] p_arr, Integer p_num)
	{
		if (!contains(p_arr, p_num))
		{
			// Returns the same array, not a copy, when there is nothing to remove.
			return p_arr;
		}
		
		// Every match is dropped and the result trimmed to what is left, so [1, 2, 2] minus 2 gives [1].
		Integer[] _res = new Integer[p_arr.length - 1];
		
		int j = 0;
		for (int i = 0; i < p_arr.length; i++)
		{
			if (!Objects.equals(p_arr[i], p_num))
			{
				_res[j++] = p_arr[i];
			}
		}
		
		
		return Arrays.copyOf(_res, j);
	}
}
