package com.eltelor.apelonserver.server;

/**
 * What an authenticated user may do; handed to each query method (null on the plain server).
 */
public interface Permissions
{
}
