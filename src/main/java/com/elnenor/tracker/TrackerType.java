/*
 * Groups integer tracker-kind codes from 0 for none to 5; SOURCE retention means the annotation
 * itself is dropped after compiling.
 */
package com.elnenor.tracker;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface TrackerType {
    int None = 0;
    int STTracker = 1;
    int UlsTracker = 2;
    int PocoTracker = 3;
    int ReadFaceTracker = 4;
    int MRTracker = 5;
}
