package com.belravel.common.android.util;

/**
 * A value with the key that names it. toString gives the key, so a list of pairs shows its keys
 * in a Spinner.
 * 
 * @param <T> type of the value
 */
public class KeyValuePair<T>
{
	private final String key;
	private final T value;

	public KeyValuePair(String key, T value)
	{
		this.key = key;
		this.value = value;
	}

	public String getKey()
	{
		return key;
	}

	public T getValue()
	{
		return value;
	}

	@Override
	public String toString()
	{
		return key;
	}
}
