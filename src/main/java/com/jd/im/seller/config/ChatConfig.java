/*
 * Holds process-wide chat settings as mutable static fields, plus two server lists that the static
 * block fills once at class load: four primary hosts and two backups, all on port 6180.
 */
package com.jd.im.seller.config;

import com.jd.im.seller.entity.ServerEntity;

import java.util.ArrayList;

public class ChatConfig {

	public static boolean debugMode = false;

	public static String userKey = "__COM_IM_JD_USER__";

	public static String jssKey = "__COM_IM_JD_JSS__";

	public static String appKey = "__COM_IM_JD_APP__";

	public static boolean quickRepliesChanged = false;

	/** List of servers. */
	public final static ArrayList<ServerEntity> servers = new ArrayList<ServerEntity>();

    public final static ArrayList<ServerEntity> backupServers;

	static {
		servers.add(new ServerEntity("chat3.example", 6180));
		servers.add(new ServerEntity("chat5.example", 6180));
		servers.add(new ServerEntity("chat6.example", 6180));
		servers.add(new ServerEntity("chat7.example", 6180));
        backupServers = new ArrayList<ServerEntity>();
        backupServers.add(new ServerEntity("10.28.170.152", 6180));
        backupServers.add(new ServerEntity("10.28.170.154", 6180));
	}

}
