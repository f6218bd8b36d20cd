/*
 * Holds one precompiled regular expression for literal IP addresses; Pattern instances are
 * immutable and can be shared across threads.
 */
package app.net.util;

import java.util.regex.Pattern;

public final class Patterns
{
	/**
	 * A literal IP address: dotted IPv4, or IPv6 hex groups split by colons (may end in an IPv4 part).
	 */
	public static final Pattern HOST_ADDRESS = Pattern.compile("(\\d{1,3}(\\.\\d{1,3}){3})|([0-9a-fA-F]{0,4}(:[0-9a-fA-F]{0,4}){2,7}(:\\d{1,3}(\\.\\d{1,3}){3})?)");
}
