package cz.dratemex.ihcmarf.common;

public class VersionComparator {

    public static Integer compareVersions(String str1, String str2) {
        //Returns the sign of the comparison of the dot-separated version numbers
        Integer result = -1;
        //Check nulls as result
        if (str1 == null && str2 == null) result = 0; //Both null equal
        else if (str1 == null) result = 1; //A missing version sorts after any version
        else if (str2 == null) result = -1; //Any version sorts before a missing one
        else {
            // split takes a regex, so the dot must be escaped.
            String[] vals1 = str1.split("\\.");
            String[] vals2 = str2.split("\\.");
            int i=0;
            while (i<vals1.length && i<vals2.length && vals1[i].equals(vals2[i])) i++;
            //Version check results after all matching points
            if (i<vals1.length && i<vals2.length)
                result = Integer.signum(Integer.valueOf(vals1[i]).compareTo(Integer.valueOf(vals2[i])));
            else result = Integer.signum(vals1.length - vals2.length);
        }
        return result;
    }
}
