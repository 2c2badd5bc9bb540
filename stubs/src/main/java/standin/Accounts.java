/*
 * Stand-in for the agent's server: its user accounts, which cannot be had here. Requests are
 * "key=value" lines, "user=<name>" first; answers are one line per item, "<item> OK ..." or
 * "<item> ERROR <message>". Everything is kept in memory from the requests received.
 *   .../groups    the names of the groups, one a line
 *   .../details   groupAction=create|join|delete with group=<name> (create makes the asker owner
 *                 of a new group, join a member of an existing one, an empty name leaves the group),
 *                 email=..., autoUpdate=... (accepted)
 *   .../password  current=... new=...: sets the password when none is stored, changes it only
 *                 when current matches
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;

public class Accounts implements HttpHandler {
	/** group name -> owner's user name */
	private final TreeMap groupOwners = new TreeMap();
	/** user name -> group name */
	private final HashMap userGroups = new HashMap();
	/** user name -> password */
	private final HashMap passwords = new HashMap();

	public synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		HashMap request = new HashMap();
		String[] lines = new String(Server.readBody(exchange), "UTF-8").split("\n");
		for (int i = 0; i < lines.length; i++) {
			int equals = lines[i].indexOf('=');
			if (equals > 0) {
				request.put(lines[i].substring(0, equals), lines[i].substring(equals + 1));
			}
		}
		String user = value(request, "user", "").trim();
		StringBuffer answer = new StringBuffer();
		if (path.endsWith("groups")) {
			for (Iterator i = groupOwners.keySet().iterator(); i.hasNext();) {
				answer.append(i.next()).append("\n");
			}
		} else if (user.length() == 0) {
			answer.append(path.endsWith("password") ? "password" : "group").append(" ERROR No user name given\n");
		} else if (path.endsWith("password")) {
			answer.append("password ").append(password(user, value(request, "current", ""),
					value(request, "new", ""))).append("\n");
		} else {
			if (request.containsKey("group")) {
				answer.append("group ").append(group(user, value(request, "groupAction", ""),
						((String) request.get("group")).trim())).append("\n");
			}
			if (request.containsKey("email")) {
				answer.append("email OK\n");
			}
			if (request.containsKey("autoUpdate")) {
				answer.append("autoUpdate OK\n");
			}
		}
		System.out.println(path + " " + user + " -> " + answer.toString().trim().replace('\n', ';'));
		Server.reply(exchange, 200, answer.toString());
	}

	private static String value(HashMap request, String key, String otherwise) {
		return request.containsKey(key) ? (String) request.get(key) : otherwise;
	}

	private String group(String user, String action, String name) {
		if (name.length() == 0 || action.equals("delete")) {
			userGroups.remove(user);
			return "OK none";
		}
		if (action.equals("create")) {
			if (groupOwners.containsKey(name)) {
				return "ERROR Group " + name + " already exists";
			}
			groupOwners.put(name, user);
		} else if (!action.equals("join")) {
			return "ERROR Unknown group action " + action;
		} else if (!groupOwners.containsKey(name)) {
			return "ERROR No group named " + name;
		}
		userGroups.put(user, name);
		return user.equals(groupOwners.get(name)) ? "OK owner" : "OK member";
	}

	private String password(String user, String current, String newPassword) {
		if (newPassword.length() == 0) {
			return "ERROR The new password is empty";
		}
		String stored = (String) passwords.get(user);
		if (stored != null && !stored.equals(current)) {
			return "ERROR The current password is wrong";
		}
		passwords.put(user, newPassword);
		return stored == null ? "OK set" : "OK changed";
	}
}
