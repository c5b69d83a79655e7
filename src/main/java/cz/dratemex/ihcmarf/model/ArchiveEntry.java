/*
 * Serializable record of one archived item: its title, path and size in bytes.
 */
package cz.dratemex.ihcmarf.model;

import java.io.Serializable;

public class ArchiveEntry implements Serializable {
    public String title;
    public String path;
    public long sizeBytes;
}
