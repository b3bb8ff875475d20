/*
 * Callback interface that receives one integer authentication status code.
 */
package com.dallemex.mobilityauthmanager;

public interface IAuthListener
{
	abstract void onStatusReceive(int status);
}
