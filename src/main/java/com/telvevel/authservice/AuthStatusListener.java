/*
 * Application callback that receives integer status codes relayed by AuthManager.
 */
package com.telvevel.authservice;

public interface AuthStatusListener {
    abstract void onStatusReceive(int status);
}
