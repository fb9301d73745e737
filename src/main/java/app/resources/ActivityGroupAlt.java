/*
 * Empty subclass of ActivityGroup that adds no behaviour of its own.
 */
package app.resources;

import android.app.ActivityGroup;

public class ActivityGroupAlt extends ActivityGroup{}
