/*
 * Serializable data carrier for one feed item, grouping video, user, count, share, tag, location,
 * follow and chain fields. Every member is a field with a getter and setter that store or return
 * the value as given. No method derives one field from another, so callers must keep related
 * values, such as the chain data, consistent themselves. The methods with extra work are isChained
 * and setIsChained, which log the chain flag, and toString, which returns the title.
 */
package com.dramevik.app.utils;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Implementing Serializable lets a Feed be written out whole. Default Java serialization then
 * covers every non-transient field, including the lists and the two Comment references.
 */
public class Feed implements Serializable {
    /**
     * DOM Comment nodes, null until setComment1 or setComment2 runs; nothing here creates them.
     */
    org.w3c.dom.Comment Comment1;
    org.w3c.dom.Comment Comment2;
    /**
     * Public and created empty. getVideoarray returns this same list and setVideoarray replaces
     * the reference without copying, so edits made through either path are seen by every holder.
     */
    public List<String> Videoarray = new ArrayList<String>();
    public List<String> VideochainUser = new ArrayList<String>();
    public List<String> chainUserName = new ArrayList<String>();
    public String location = "";
    /**
     * Latitude and longitude are kept as strings, empty by default; nothing converts or checks
     * them.
     */
    public String locLatitude = "", locLongitude = "";
    /**
     * isPrivate, followStatus and followApproved are plain ints defaulting to 0. Callers decide
     * what other values mean; nothing here checks them.
     */
    public int isPrivate = 0;
    public int followStatus = 0;
    public int a;
    public String follow_id = "";
    /**
     * clickableView is the only Boolean that starts true. setClickableView(null) makes
     * getClickableView return null.
     */
    public Boolean clickableView = true;
    public int followApproved = 0;
    /**
     * id defaults to 0 and is separate from objectId, which is a string and starts null.
     */
    int id;
    String url = "";
    String description = "";
    /**
     * story has no initializer, so getStory returns null until setStory runs, unlike most string
     * fields here, which start empty.
     */
    String story;
    /**
     * Username is package-private and has no accessor. getUserName and setUserName use the private
     * userName field further down instead.
     */
    String Username = "";
    /**
     * likeCount, commentCount and shareCount are strings, so arithmetic needs parsing first; they
     * start empty.
     */
    String likeCount = "";
    String user_id = "";
    String commentCount = "";
    String shareCount = "";
    String fname = "";
    String shrUsername = "";
    String sentiment = "";
    /**
     * These six private strings have no initializer and read as null until set.
     */
    private String objectId;
    private String profile_image;
    private String thumbnailUrl;
    private String title;
    private String aboutMe;
    private String date;
    String last_name = "";
    String lname = "";

    /**
     * Tag name, count and detail are all strings, empty until set.
     */
    String tagUsername = "";
    String tagcount = "";
    String Tagdetail = "";
    /**
     * isAnim is a Boolean with no default, so getisAnim returns null until set, and unboxing that
     * result to boolean would throw.
     */
    Boolean isAnim;
    //chain vJson setter and getter
    String vJsonSubtitle = "";
    // chain Card views and Status setter & getter
    String chainVideoCntStatus = "";
    String chainVideoViews = "";

    Boolean isVisible = false;
    Boolean isFollow = false;
    String Follow = "";
    int expoPos = 0;
    /**
     * ChainJson and Chainlength are independent: setting the JSON does not update the length,
     * which stays 0 until setChainlength runs.
     */
    String ChainJson = "";
    int Chainlength = 0;
    String videoUrl = "";
    String chainflag = "";
    /**
     * Primitive boolean, so is_reported() returns false until setIs_reported(true) runs.
     */
    boolean is_reported;
    /**
     * Five fixed image slots and, below, five fixed video slots, each with its own accessor pair.
     * There is no list or index access, so a sixth entry needs new fields and methods.
     */
    String CircleImage1 = "";
    String CircleImage2 = "";
    String CircleImage3 = "";
    String CircleImage4 = "";
    String CircleImage5 = "";

    String CircleUserVideo1 = "";
    String CircleUserVideo2 = "";
    String CircleUserVideo3 = "";
    String CircleUserVideo4 = "";
    String CircleUserVideo5 = "";
    /**
     * isChain starts null; see isChained for how a null value is handled.
     */
    private Boolean isChain;

    String compare = "";
    String result = "";

    /**
     * user1, user2, compare and result are plain strings starting empty, stored and returned as
     * given.
     */
    String user1 = "";
    String user2 = "";

    /**
     * Share fields keep the sharer id, the sharer image path and the shared video id as strings,
     * all empty by default.
     */
    String thumbImageUrl = "";
    String share_video_id = "";
    String share_user_id = "";
    String type = "";
    String share_user_imagepath = "";
    String isLike = "";

    /**
     * chainVideoList, chainVideoIds and chainListCurrentPosition are set independently. Nothing
     * checks that the position lies within the list size.
     */
    private List<String> chainVideoList = new ArrayList<String>();
    private String chainVideoIds = "";
    private int chainListCurrentPosition = 0;
    /**
     * videoDuration is a string starting empty; no unit or format is checked here.
     */
    private String videoDuration = "";
    private String userName="";
    private String ch_id="";


    public String getDescription() {
        return this.description;
    }

    public void setDescription(String des) {
        this.description = des;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public List<String> getVideoarray() {
        return this.Videoarray;
    }

    public void setVideoarray(List<String> Videoarray) {
        this.Videoarray = Videoarray;
    }

    public String getChainJson() {
        return this.ChainJson;
    }

    public void setChainJson(String ChainJson) {
        this.ChainJson = ChainJson;
    }

    /**
     * isVisible starts false. A null passed to setIsVisible is stored and returned as null.
     */
    public Boolean getIsVisible() {
        return this.isVisible;
    }

    public void setIsVisible(Boolean visible) {
        this.isVisible = visible;
    }

    /**
     * setisFollow and getisFollow use the Boolean isFollow, which starts false. The String Follow
     * below is a separate field with its own accessors.
     */
    public void setisFollow(Boolean isFollow) {
        this.isFollow = isFollow;
    }

    public Boolean getisFollow() {
        return this.isFollow;
    }

    public String getFollow() {
        return this.Follow;
    }

    public void setFollow(String Follow) {
        this.Follow = Follow;
    }

    public String getVideoUrl() {
        return this.videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    /**
     * Returns chainflag, a String set by setisChain. It is separate from the Boolean isChain read
     * by isChained, so the two can disagree.
     */
    public String getisChain() {
        return this.chainflag;
    }

    public void setisChain(String chainflag) {
        this.chainflag = chainflag;
    }

    public int getChainlength() {
        return this.Chainlength;
    }

    public void setChainlength(int Chainlength) {
        this.Chainlength = Chainlength;
    }

    /**
     * Both chain user lists follow the same rule as Videoarray. The getter hands out the live
     * list, and the setter keeps the passed reference, including null.
     */
    public List<String> getVideochainUser() {
        return this.VideochainUser;
    }

    public void setVideochainUser(List<String> VideochainUser) {
        this.VideochainUser = VideochainUser;
    }


    public List<String> getchainUserName() {
        return this.chainUserName;
    }

    public void setchainUserName(List<String> chainUserName) {
        this.chainUserName = chainUserName;
    }

    public String getCircleImage1() {
        return this.CircleImage1;
    }

    public void setCircleImage1(String CircleImage1) {
        this.CircleImage1 = CircleImage1;
    }

    public String getCircleUserVideo1() {
        return this.CircleUserVideo1;
    }

    public void setCircleUserVideo1(String CircleUserVideo1) {
        this.CircleUserVideo1 = CircleUserVideo1;
    }

    public String getCircleUserVideo2() {
        return this.CircleUserVideo2;
    }

    public void setCircleUserVideo2(String CircleUserVideo2) {
        this.CircleUserVideo2 = CircleUserVideo2;
    }

    public String getCircleUserVideo3() {
        return this.CircleUserVideo3;
    }

    public void setCircleUserVideo3(String CircleUserVideo3) {
        this.CircleUserVideo3 = CircleUserVideo3;
    }

    public String getCircleUserVideo4() {
        return this.CircleUserVideo4;
    }

    public void setCircleUserVideo4(String CircleUserVideo4) {
        this.CircleUserVideo4 = CircleUserVideo4;
    }

    public String getCircleUserVideo5() {
        return this.CircleUserVideo5;
    }

    public void setCircleUserVideo5(String CircleUserVideo5) {
        this.CircleUserVideo5 = CircleUserVideo5;
    }

    public String getCircleImage2() {
        return this.CircleImage2;
    }

    public void setCircleImage2(String CircleImage2) {
        this.CircleImage2 = CircleImage2;
    }

    public String getCircleImage3() {
        return this.CircleImage3;
    }

    public void setCircleImage3(String CircleImage3) {
        this.CircleImage3 = CircleImage3;
    }

    public String getCircleImage4() {
        return this.CircleImage4;
    }

    public void setCircleImage4(String CircleImage4) {
        this.CircleImage4 = CircleImage4;
    }

    public String getCircleImage5() {
        return this.CircleImage5;
    }

    public void setCircleImage5(String CircleImage5) {
        this.CircleImage5 = CircleImage5;
    }

    public int getExpoPos() {
        return this.expoPos;
    }

    public void setExpoPos(int expoPos) {
        this.expoPos = expoPos;
    }

    public String getVideoDuration() {
        return this.videoDuration;
    }

    public void setVideoDuration(String videoDuration) {
        this.videoDuration = videoDuration;
    }

    public String getUserName() {
        return this.userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * The status is stored in chainVideoCntStatus, so the accessor name and the field name differ.
     */
    public String getChainVideoCardStatus() {
        return this.chainVideoCntStatus;
    }

    public void setChainVideoCardStatus(String chainVideoCntStatus) {
        this.chainVideoCntStatus = chainVideoCntStatus;
    }

    public String getChainVideoViews() {
        return this.chainVideoViews;
    }

    public void setChainVideoViews(String chainVideoViews) {
        this.chainVideoViews = chainVideoViews;
    }

    public String getChainVideoIds() {
        return this.chainVideoIds;
    }

    /**
     * This setter name starts with a lowercase chain while the getter is getChainVideoIds; both
     * use chainVideoIds.
     */
    public void setchainVideoIds(String chainVideoIds) {
        this.chainVideoIds = chainVideoIds;
    }

    public int getchainListCurrentPosition() {
        return this.chainListCurrentPosition;
    }

    public void setChainListCurrentPosition(int chainListCurrentPosition) {
        this.chainListCurrentPosition = chainListCurrentPosition;
    }

    /**
     * Returns the private list itself, so callers can change it in place. After
     * setChainVideoList(null) this returns null.
     */
    public List<String> getChainVideoList() {
        return this.chainVideoList;
    }

    public void setChainVideoList(List<String> chainVideoList) {
        this.chainVideoList = chainVideoList;
    }


    /**
     * Logs and returns isChain. When isChain is null, the if test throws a NullPointerException
     * while unboxing, the catch logs it, and the method still returns null. A caller that unboxes
     * that result to boolean then gets the exception itself.
     */
    public Boolean isChained() {
        try {
            if (isChain) {
                Log.i("ChainRec","true");
            } else {
                Log.i("ChainRec","false");
            }
        } catch (Exception e) {
            Log.e("CHAIN Exception",""+e);
        }
        return this.isChain;
    }

    /**
     * Stores the value first, then logs it. Passing null stores null, and the following if test
     * throws a NullPointerException out of this method.
     */
    public void setIsChained(Boolean isChain) {
        this.isChain = isChain;
        if (isChain) {
            Log.i("ChainInsert","true");
        } else {
            Log.i("ChainInsert","false");
        }
    }

    public Boolean getisAnim() {
        return this.isAnim;
    }

    public void setisAnim(Boolean isAnim) {
        this.isAnim = isAnim;
    }


    public String getvJsonSubtitle() {
        return this.vJsonSubtitle;
    }

    public void setvJsonSubtitle(String vJsonSubtitle) {
        this.vJsonSubtitle = vJsonSubtitle;
    }

    public String getSentiment() {
        return sentiment;
    }

    public void setSentiment(String sentiment) {
        this.sentiment = sentiment;
    }

    public boolean is_reported() {
        return this.is_reported;
    }

    public void setIs_reported(boolean is_reported){
        this.is_reported = is_reported;
    }

    public String getTagcount() {
        return this.tagcount;
    }

    public void setTagcount(String tagcount) {
        this.tagcount = tagcount;
    }

    public String getTagdetail() {
        return this.Tagdetail;
    }

    public void setTagdetail(String Tagdetail) {
        this.Tagdetail = Tagdetail;
    }

    public String getTagUsername() {
        return this.tagUsername;
    }

    public void setTagUsername(String tagUsername) {
        this.tagUsername = tagUsername;
    }

    /**
     * Returns the stored DOM node reference itself, not its text or a copy.
     */
    public org.w3c.dom.Comment getComment1() {
        return this.Comment1;
    }

    public void setComment1(org.w3c.dom.Comment Comment1) {
        this.Comment1 = Comment1;
    }

    public org.w3c.dom.Comment getComment2() {
        return this.Comment2;
    }

    public void setComment2(org.w3c.dom.Comment Comment2) {
        this.Comment2 = Comment2;
    }

    public String getResult() {
        return this.result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getCompare() {
        return this.compare;
    }

    public void setCompare(String compare) {
        this.compare = compare;
    }

    public String getUser2() {
        return this.user2;
    }

    public void setUser2(String user2) {
        this.user2 = user2;
    }

    public String getUser1() {
        return this.user1;
    }

    public void setUser1(String user1) {
        this.user1 = user1;
    }

    public String getThumbImageUrl() {
        return this.thumbImageUrl;
    }

    public void setThumbImageUrl(String thumbImageUrl) {
        this.thumbImageUrl = thumbImageUrl;
    }

    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getShare_user_imagepath() {
        return this.share_user_imagepath;
    }

    public void setShare_user_imagepath(String share_user_imagepath) {
        this.share_user_imagepath = share_user_imagepath;
    }

    public String getShare_video_id() {
        return this.share_video_id;
    }

    public void setShare_video_id(String share_video_id) {
        this.share_video_id = share_video_id;
    }

    public String getShare_user_id() {
        return this.share_user_id;
    }

    public void setShare_user_id(String share_user_id) {
        this.share_user_id = share_user_id;
    }

    public String getFname() {
        return fname;
    }

    public void setFname(String fname) {
        this.fname = fname;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getshrUsername() {
        return shrUsername;
    }

    public void setshrUsername(String shrUsername) {
        this.shrUsername = shrUsername;
    }

    public String getShareCount() {
        return shareCount;
    }

    public void setShareCount(String shareCount) {
        this.shareCount = shareCount;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(String commentCount) {
        this.commentCount = commentCount;
    }

    public String getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(String likeCount) {
        this.likeCount = likeCount;
    }

    public String getStory() {
        return this.story;
    }

    public void setStory(String story) {
        this.story = story;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getProfile_image() {
        return profile_image;
    }

    public void setProfile_image(String profile_image) {
        this.profile_image = profile_image;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAboutMe() {
        return aboutMe;
    }

    public void setAboutMe(String TestifyApp) {
        this.aboutMe = TestifyApp;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getLast_name() {
        return last_name;
    }

    public void setLast_name(String last_name){
        this.last_name = last_name;
    }

    public String getLname() {
        return lname;
    }

    public void setLname(String Lname){
        this.lname = Lname;
    }

    public String getIsLike(){
        return isLike;
    }

    public void setIsLike(String isLike){ this.isLike = isLike;}
    // getters and setters for location value
    public String getLocation(){
        return location;
    }

    public void setLocation(String location){
        this.location = location;
    }

    /**
     * Returns the title, which has no default, so this yields null for an item whose title was
     * never set.
     */
    @Override
    public String toString() {
        return getTitle();
    }
    // getters and setters for Latitude, longitude values
    public String getLocLatitude() {
        return this.locLatitude;
    }
    public void setLocLatitude(String LocLatitude) {
        this.locLatitude = LocLatitude;
    }

    public String getLocLongitude() {
        return this.locLongitude;
    }
    public void setLocLongitude(String locLongitude) {
        this.locLongitude = locLongitude;
    }

    public int getIsPrivate() {
        return isPrivate;
    }
    public void setIsPrivate(int isPrivate) {
        this.isPrivate = isPrivate;
    }

    public int getFollowStatus() {
        return followStatus;
    }
    public void setFollowStatus(int followStatus) {
        this.followStatus = followStatus;
    }

    /**
     * The accessors are named FollowID while the field is follow_id; the value defaults to an
     * empty string.
     */
    public String getFollowID() {
        return this.follow_id;
    }
    public void setFollowID(String follow_id) {
        this.follow_id = follow_id;
    }

    public Boolean getClickableView() {
        return clickableView;
    }
    public void setClickableView(Boolean clickableView) {
        this.clickableView = clickableView;
    }

    public int getFollowApproved() {
        return followApproved;
    }
    public void setFollowApproved(int followApproved) {
        this.followApproved = followApproved;
    }
    /**
     * ch_id starts empty and changes only through setCh_id.
     */
    public String getCh_id() {
        return ch_id;
    }

    public void setCh_id(String ch_id) {
        this.ch_id = ch_id;
    }
}
