/*
 * Registration settings with registration inactive but the connect option turned on.
 */
package com.telritec.mobile.news.factory.impl.registration;

import com.telritec.mobile.news.factory.interfaces.IRegistrationFactory;

public class FRRegistrationFactoryImpl implements IRegistrationFactory
{
	@Override
	public boolean isActive()
	{
		return false;
	}

	@Override
	public boolean useConnect()
	{
		return true;
	}
}
