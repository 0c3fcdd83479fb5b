package com.elnenor.framework;

/**
 * SiteNavigator under the name the album sites use (their package has its own SiteNavigator).
 */
public class SiteRouter extends SiteNavigator {
}
