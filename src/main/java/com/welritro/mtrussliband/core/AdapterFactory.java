/*
 * Builds adapter objects by reflection. createAdapter hands off to one shared factory instance.
 * That instance loads the class named by a fixed package prefix plus the given suffix, finds its
 * constructor taking an MTrussSDK, and calls it. Any failure along the way yields null, from a
 * missing class or wrong type to a throwing constructor.
 */
package com.welritro.mtrussliband.core;

import com.welritro.mtrussliband.core.adapters.CustomAdapterImpl;

import java.lang.reflect.Constructor;

public class AdapterFactory{
	
	private static AdapterFactory sInstance = new AdapterFactory();
	
	/**
	 * className is appended to "com.welritro.mtrussliband.core.adapters.Adapter"; e.g. "X" loads
	 * AdapterX.
	 */
	public static CustomAdapterImpl createAdapter(String className,MTrussSDK sdk){
		return sInstance.instantiateAdapter(className,sdk);
	}
	
	@SuppressWarnings("unchecked")
	protected CustomAdapterImpl instantiateAdapter(String className,MTrussSDK sdk){
		try{
			Class<?> adapterClass = Class.forName("com.welritro.mtrussliband.core.adapters.Adapter"+className);
			  
			  Constructor<? extends CustomAdapterImpl> intCtr2 = 
					  (Constructor<? extends CustomAdapterImpl>)adapterClass.asSubclass(CustomAdapterImpl.class).getDeclaredConstructor(new Class[] {MTrussSDK.class});
			  
			  // setAccessible lets a non-public constructor be called too.
			  intCtr2.setAccessible(true);
			  
			  return (CustomAdapterImpl)intCtr2.newInstance(new Object[] {sdk});
		}catch(Exception e){
		 // Callers get null with no cause, so they must check the result before use.
		 return null;
		 }
	}
}
