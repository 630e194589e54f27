/*
 * Plain data holder for one feed row: the private fields carry every stored column, and the
 * getters and setters are how FeedBase's query, subscribe and sync helpers read and change them,
 * reaching this subclass by casting itself. Several columns use boxed types (Boolean, Long,
 * Integer) and so can be null, while migrated and pendingApproval are primitive and default to
 * false. The setApproved, setNotifyDaily and setPendingApproval overrides fill in the abstract
 * setters that FeedBase.init() calls to set a new row's defaults.
 */
package net.dravodex.prayermate.orm;

import java.util.Date;

public class Feed extends FeedBase {

	/**
	 * Leaves every field at its Java default (references null, migrated and pendingApproval
	 * false); FeedBase.createFeed calls init() and then inserts the row, so the defaults are set
	 * before it reaches the database.
	 */
	public Feed() {
	}

	/**
	 * Sets only the key; every other field keeps its Java default.
	 */
	public Feed(Long id) {
		this.id = id;
	}

	/**
	 * Assigns each column from the matching argument; the boxed arguments may be null, but
	 * migrated and pendingApproval must be given as real booleans.
	 */
	public Feed(Long id, String appUrl, String feedDescription,
			String homepage, String imagePath, java.util.Date lastSynced, String name, String remoteETag,
			java.util.Date remoteLastModified, java.util.Date subscribedAt, String twitterHandle, String url,
			boolean migrated, String syncID, Boolean isSynced, Long remoteSyncTimestamp,
			Boolean approved, String subscribeUrl, java.util.Date trackedAt, Boolean notifyDaily,
			Integer notificationHourUTC, boolean pendingApproval, java.util.Date prayerPlanStartDate) {
		this.id = id;
		this.appUrl = appUrl;
		this.feedDescription = feedDescription;
		this.homepage = homepage;
        this.imagePath = imagePath;
		this.lastSynced = lastSynced;
		this.name = name;
		this.remoteETag = remoteETag;
		this.remoteLastModified = remoteLastModified;
		this.subscribedAt = subscribedAt;
        this.twitterHandle = twitterHandle;
		this.url = url;
		this.migrated = migrated;
		this.syncID = syncID;
		this.isSynced = isSynced;
		this.remoteSyncTimestamp = remoteSyncTimestamp;
		this.approved = approved;
		this.subscribeUrl = subscribeUrl;
		this.trackedAt = trackedAt;
		this.notifyDaily = notifyDaily;
		this.notificationHourUTC = notificationHourUTC;
		this.pendingApproval = pendingApproval;
		this.prayerPlanStartDate = prayerPlanStartDate;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getAppUrl() {
		return appUrl;
	}

	public void setAppUrl(String appUrl) {
		this.appUrl = appUrl;
	}

	public String getFeedDescription() {
		return feedDescription;
	}

	public void setFeedDescription(String feedDescription) {
		this.feedDescription = feedDescription;
	}

	public String getHomepage() {
		return homepage;
	}

	public void setHomepage(String homepage) {
		this.homepage = homepage;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public java.util.Date getLastSynced() {
		return lastSynced;
	}

	public void setLastSynced(java.util.Date lastSynced) {
		this.lastSynced = lastSynced;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRemoteETag() {
		return remoteETag;
	}

	public void setRemoteETag(String remoteETag) {
		this.remoteETag = remoteETag;
	}

	public java.util.Date getRemoteLastModified() {
		return remoteLastModified;
	}

	public void setRemoteLastModified(java.util.Date remoteLastModified) {
		this.remoteLastModified = remoteLastModified;
	}

	public java.util.Date getSubscribedAt() {
		return subscribedAt;
	}

	public void setSubscribedAt(java.util.Date subscribedAt) {
		this.subscribedAt = subscribedAt;
	}

    public String getTwitterHandle() { return twitterHandle; }

    public void setTwitterHandle(String twitterHandle) { this.twitterHandle = twitterHandle; }

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Primitive, so never null; subscribe sets it to true only on rows it creates itself.
	 */
	public boolean getMigrated() {
		return migrated;
	}

	public void setMigrated(boolean migrated) {
		this.migrated = migrated;
	}

	public String getSyncID() {
		return this.syncID;
	}

	public void setSyncID(String syncID) {
		this.syncID = syncID;
	}

	/**
	 * Boxed, so callers must allow for null as well as true and false.
	 */
	public Boolean getIsSynced() {
		return this.isSynced;
	}

	public void setIsSynced(Boolean isSynced) {
		this.isSynced = isSynced;
	}

	public Long getRemoteSyncTimestamp() {
		return this.remoteSyncTimestamp;
	}

	public void setRemoteSyncTimestamp(Long remoteSyncTimestamp) {
		this.remoteSyncTimestamp = remoteSyncTimestamp;
	}

	/**
	 * May be null; subscribe stores false when the gallery entry gives no approval value.
	 */
	public Boolean getApproved() {
		return approved;
	}

	public void setApproved(Boolean approved) {
		this.approved = approved;
	}

	public String getSubscribeUrl() {
		return subscribeUrl;
	}

	public void setSubscribeUrl(String subscribeUrl) {
		this.subscribeUrl = subscribeUrl;
	}

	public java.util.Date getTrackedAt() {
		return trackedAt;
	}

	public void setTrackedAt(java.util.Date trackedAt) {
		this.trackedAt = trackedAt;
	}

	/**
	 * May be null; allowPastEntries counts null the same as false.
	 */
	public Boolean getNotifyDaily() {
		return notifyDaily;
	}

	public void setNotifyDaily(Boolean notifyDaily) {
		this.notifyDaily = notifyDaily;
	}

	/**
	 * Null unless a gallery entry supplied an hour when subscribing.
	 */
	public Integer getNotificationHourUTC() {
		return notificationHourUTC;
	}

	public void setNotificationHourUTC(Integer notificationHourUTC) {
		this.notificationHourUTC = notificationHourUTC;
	}

	/**
	 * Primitive; subscribe sets it to true for feeds taken from a secure URL, and unsubscribe
	 * clears it.
	 */
	public boolean getPendingApproval() {
		return pendingApproval;
	}

	public void setPendingApproval(boolean pendingApproval) {
		this.pendingApproval = pendingApproval;
	}

	public java.util.Date getPrayerPlanStartDate() {
		return prayerPlanStartDate;
	}

	public void setPrayerPlanStartDate(java.util.Date prayerPlanStartDate) {
		this.prayerPlanStartDate = prayerPlanStartDate;
	}

	private Long id;
	private String appUrl;
	private String feedDescription;
	private String homepage;
    private String imagePath;
	/**
	 * Null means the feed has never synced; getFeedsToSync picks such rows and also rows last
	 * synced over an hour ago.
	 */
	private java.util.Date lastSynced;
	private String name;
	/**
	 * Cleared together with lastSynced and remoteLastModified both on subscribe and on
	 * unsubscribe.
	 */
	private String remoteETag;
	private java.util.Date remoteLastModified;
	/**
	 * A non-null value is what marks the feed as subscribed; getSubscribedFeeds and getFeedsToSync
	 * filter on it, and unsubscribe sets it back to null.
	 */
	private java.util.Date subscribedAt;
	private String twitterHandle;
	private String url;
	private boolean migrated;
	private String syncID;
	private Boolean isSynced;
	private Long remoteSyncTimestamp;
	private Boolean approved;
	private String subscribeUrl;
	private java.util.Date trackedAt;
	private Boolean notifyDaily;
	private Integer notificationHourUTC;
	private boolean pendingApproval;
	private java.util.Date prayerPlanStartDate;
}
