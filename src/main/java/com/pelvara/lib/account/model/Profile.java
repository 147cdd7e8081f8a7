/*
 * Holds the signed-in user's profile and app settings as plain public fields. Nested Serializable
 * beans describe the user, each company they belong to, and each company's organization. The
 * accessors spare callers null checks on profile and settings. When settings is null, the feature
 * flags read false and the marketing URL reads empty. When profile is null, the user id reads
 * empty and the company list is empty.
 */
package com.pelvara.lib.account.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Profile {
	public ProfileBean profile;
	public AppSetting settings;

	public boolean isMailEnabled() {
		return settings != null && settings.mailEnabled;
	}

	public boolean isCrmEnabled() {
		return settings != null && settings.crmEnabled;
	}

	public boolean isAgoraEnabled() {
		return settings != null && settings.agoraEnabled;
	}

	public String getMarketingUrl() {
		return settings == null ? "" : settings.marketingUrl;
	}

	public static class ProfileBean implements Serializable {
		public String access_token;
		public String id;
		public String sn;
		public String loginAccount;
		public String fullname;
		public int status;
		public String jobTitle;
		public String jobTime;
		public String postiveAt;
		public String joinedAt;
		public boolean defaultAvatar;
		public String avatar;
		public String mobile;
		public String phone;
		public String qq;
		public String email;
		public int sex;
		public String address;
		public String introduction;
		public long birthday;
		public int marriage;
		public String industry;
		public List<String> roles;
		public List<Integer> featureRoles;
		public String plan;
		public String directDepartmentStr;
		public OrganizationBean organization;
		public ArrayList<CompanyBean> allProfiles;

		public boolean companyGroup;
		public boolean root;
		public int idType;
		public String idNum;
		public long updatedAt;
	}

	public static class CompanyBean implements Serializable {
		public String id;
		public OrganizationBean organization;
		public String jobtitle;
		public int status;
		public String fullname;
		public String avatar;
	}

	public static class OrganizationBean implements Serializable {
		public String id;
		public String fullname;
		public String status;
		public int plan;
	}

	/**
	 * Returns the profile's own list when present, so changes to it change the profile. Otherwise
	 * it returns a new empty list, and anything added to that list is not kept.
	 */
	public ArrayList<CompanyBean> getCompanyList() {
		if (profile != null && profile.allProfiles != null) {
			return profile.allProfiles;
		}
		return new ArrayList();
	}

	public String getCurrentUserId() {
		return profile == null ? "" : profile.id;
	}
}
