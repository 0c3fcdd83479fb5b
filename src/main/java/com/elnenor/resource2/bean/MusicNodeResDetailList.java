/*
 * Public-field holder bound by exact field names, with node parsed as a list of
 * MusicNodeResDetail.
 */
package com.elnenor.resource2.bean;

import java.util.List;

public class MusicNodeResDetailList {
    public String id;
    public String music;
    public List<MusicNodeResDetail> node;
}
