package com.eltelor.dts.server.modules;

import java.sql.Connection;

/**
 * A module that reads more user information when the authenticated server reads its users
 * (DTSUsers.init). Implementations live under com.eltelor.dts.server.modules and have a public
 * no-argument constructor; DTSUsersPluginLoader finds them.
 */
public interface DTSUsersPlugin {

    void initUserInfo(Connection conn) throws Exception;
}
