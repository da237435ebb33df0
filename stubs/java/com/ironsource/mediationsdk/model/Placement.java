/*
 * Stand-in for the ironSource mediation SDK 7.x (see IronSource): the placement a reward is for.
 */
package com.ironsource.mediationsdk.model;

public class Placement {
}
