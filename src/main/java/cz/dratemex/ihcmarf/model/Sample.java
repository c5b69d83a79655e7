/*
 * Holds an x/y point together with a rank, and sorts by that rank through Comparable.
 */
package cz.dratemex.ihcmarf.model;

import java.io.Serializable;

public class Sample implements Serializable, Comparable {

    public int rank;
    public double x;
    public double y;

    public Sample(int rank, double x, double y) {
        this.rank = rank;
        this.x = x;
        this.y = y;
    }

    public Sample() {
    }

    public int compareRank(Sample sampleToCompare){
        // The result is negative when this rank is lower; for example, rank 2 against rank 5 gives
        // -3.
        return this.rank-sampleToCompare.rank;
    }

    @Override
    public int compareTo(Object another) {
        // Passing anything other than a Sample throws ClassCastException.
        return compareRank((Sample)another);
    }
}
