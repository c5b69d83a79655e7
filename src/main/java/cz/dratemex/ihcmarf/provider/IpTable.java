/*
 * Holds only the content URI for rows under the ips path.
 */
package cz.dratemex.ihcmarf.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public class IpTable implements BaseColumns {
	public static final Uri contentUri = Uri.parse("content://" + DatabaseProvider.authority + "/ips");
}
