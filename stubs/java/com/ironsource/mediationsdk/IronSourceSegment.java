/*
 * Stand-in for the ironSource mediation SDK 7.x (see IronSource): the user segment, reported back
 * in each impression.
 */
package com.ironsource.mediationsdk;

public class IronSourceSegment {
    private String segmentName;

    public void setSegmentName(String segmentName) {
        this.segmentName = segmentName;
    }

    String getSegmentName() {
        return segmentName;
    }
}
