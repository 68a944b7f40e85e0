/*
 * Registration settings with registration inactive and the connect option off.
 */
package com.telritec.mobile.news.factory.impl.registration;

import com.telritec.mobile.news.factory.interfaces.IRegistrationFactory;

public class DefaultRegistrationFactoryImpl implements IRegistrationFactory
{
	@Override
	public boolean isActive()
	{
		return false;
	}

	@Override
	public boolean useConnect()
	{
		return false;
	}
}
