/*
 * Models one linked app as name, package and icon strings in AllLinkData. It also keeps two static
 * shared lists of such entries, front and exit, which the static getters and setters read and
 * replace by reference.
 */
package com.ralvitix.bubble.shooter.app;

import java.util.ArrayList;

public class Crazy_Item {
	public static class AllLinkData {
		
		public static ArrayList<AllLinkData> getLinkData() {
			return front_link_data;
		}

		public static ArrayList<AllLinkData> getAllLinkData() {
			return Exit_link_data;
		}

		public static void setLinkData(ArrayList<AllLinkData> linkData) {
			front_link_data = linkData;
		}

		public static void setAllLinkData(ArrayList<AllLinkData> linkData) {
			Exit_link_data = linkData;
		}

		/**
		 * Fields start as empty strings, so the getters return "" until a setter runs.
		 */
		String AppName = "", PkgName = "";
		String AppIcon = "";
		public static ArrayList<AllLinkData> front_link_data = new ArrayList<AllLinkData>();
		public static ArrayList<AllLinkData> Exit_link_data = new ArrayList<AllLinkData>();

		public String getAppIcon() {
			return AppIcon;
		}

		public void setAppIcon(String appIcon) {
			AppIcon = appIcon;
		}

		public String getAppName() {
			return AppName;
		}

		public void setAppName(String appName) {
			AppName = appName;
		}

		public String getPkgName() {
			return PkgName;
		}

		public void setPkgName(String pkgName) {
			PkgName = pkgName;
		}
	}

}
