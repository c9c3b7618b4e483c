/*
 * Declares the app's server calls as a Retrofit interface. The Retrofit proxy returns lazy Call
 * objects that send nothing until they are executed or enqueued, and each Call runs once. Every
 * method posts an application/x-www-form-urlencoded body to a path relative to the configured base
 * URL. Form keys are the @Field names exactly as written, and values are URL-encoded
 * automatically. A null String or boxed value drops its field from the body, while primitive int
 * and long fields are always sent as decimal text. Most calls begin with the userId and userHash
 * pair that RegisterRepo carries. The response body is mapped into the declared model, or left as
 * raw JSON when the type is JsonObject.
 */
package com.nortazo.model;

import com.google.gson.JsonObject;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The app's server interface: one form POST per call, named after the method.
 */
public interface RestApi {

    /**
     * The answer maps into RegisterRepo. appVersion and appId are primitive longs and always
     * posted, so 42 goes as "42". Any null String among the other thirteen fields is left out.
     */
    @FormUrlEncoded
    @POST("registerUser")
    Call<RegisterRepo> registerUser(@Field("firstName") String firstName, @Field("lastName") String lastName,
                                    @Field("contactNo") String contactNo, @Field("email") String email,
                                    @Field("qualification") String qualification, @Field("cityName") String cityName,
                                    @Field("stateName") String stateName, @Field("countryName") String countryName,
                                    @Field("source") String source, @Field("userLocation") String userLocation,
                                    @Field("appVersion") long appVersion, @Field("appId") long appId,
                                    @Field("userImage") String userImage, @Field("role") String role,
                                    @Field("stream") String stream);

    /**
     * resendPin is an int and is always posted alongside the pin. The result stays raw JSON for
     * the caller to inspect.
     */
    @FormUrlEncoded
    @POST("verifyRegPin")
    Call<JsonObject> verifyRegPin(@Field("email") String email, @Field("appId") long appId,
                                  @Field("appKey") String appKey, @Field("resendPin") int resendPin,
                                  @Field("pin") String pin);

    /**
     * Sends no userHash. The key here is apiKey, not the appKey used by several other calls, and
     * renaming it changes what the server receives.
     */
    @FormUrlEncoded
    @POST("login")
    Call<JsonObject> login(@Field("appId") long appId, @Field("apiKey") String apiKey,
                           @Field("email") String email, @Field("password") String password);

    /**
     * Takes appKey and gcmId rather than appId; the answer maps into CheckVersion.
     */
    @FormUrlEncoded
    @POST("checkVersion")
    Call<CheckVersion> checkVersion(@Field("userId") String userId, @Field("userHash") String userHash,
                                    @Field("appVersion") long appVersion, @Field("appKey") String appKey,
                                    @Field("gcmId") String gcmId, @Field("countryName") String countryName);

    /**
     * Posts the user pair plus appId. The answer maps into Flag, a status type that many calls
     * here share.
     */
    @FormUrlEncoded
    @POST("resetUserSync")
    Call<Flag> resetUserSync(@Field("userId") String userId, @Field("userHash") String userHash,
                             @Field("appId") long appId);

    /**
     * selectedUserId is sent alongside the caller's own userId, not in place of it. The answer
     * maps into User.
     */
    @FormUrlEncoded
    @POST("getUserDetails")
    Call<User> getUserDetails(@Field("userId") String userId, @Field("userHash") String userHash,
                              @Field("selectedUserId") String selectedUserId);

    /**
     * The feedback text goes as one form field, and form encoding escapes its spaces and symbols,
     * so callers need no manual encoding.
     */
    @FormUrlEncoded
    @POST("submitFeedback")
    Call<JsonObject> submitFeedback(@Field("userId") String userId, @Field("userHash") String userHash,
                                    @Field("appId") long appId, @Field("feedback") String feedback);

    /**
     * name, email, mobileNo and query travel beside the account pair; any that is null is dropped
     * from the body.
     */
    @FormUrlEncoded
    @POST("studentEnquiry")
    Call<JsonObject> studentEnquiry(@Field("userId") String userId, @Field("userHash") String userHash,
                                    @Field("appId") long appId, @Field("name") String name,
                                    @Field("email") String email, @Field("mobileNo") String mobileNo,
                                    @Field("query") String query);

    /**
     * Posts cityId with the pair. getLeadInstitutes sends the same cityId plus appKey.
     */
    @FormUrlEncoded
    @POST("checkLeadInstitutes")
    Call<Flag> checkLeadInstitutes(@Field("userId") String userId, @Field("userHash") String userHash,
                                   @Field("cityId") String cityId);

    /**
     * The response body is a JSON array mapped directly into List<LeadData>.
     */
    @FormUrlEncoded
    @POST("getLeadInstitutes")
    Call<List<LeadData>> getLeadInstitutes(@Field("userId") String userId, @Field("userHash") String userHash,
                                           @Field("cityId") String cityId, @Field("appKey") String appKey);

    /**
     * Keyed by appKey; the response array maps into List<Ad>.
     */
    @FormUrlEncoded
    @POST("getAppAds")
    Call<List<Ad>> getAppAds(@Field("userId") String userId, @Field("userHash") String userHash,
                             @Field("appKey") String appKey);

    /**
     * readingCount is a primitive long and always sent. maxReadingSyncId, language and countryName
     * are Strings, and each is omitted when null.
     */
    @FormUrlEncoded
    @POST("getAppReadingByCountry")
    Call<AppReadingRepo> getAppReadingByCountry(@Field("userId") String userId, @Field("userHash") String userHash,
                                                @Field("appKey") String appKey, @Field("readingCount") long readingCount,
                                                @Field("maxReadingSyncId") String maxReadingSyncId,
                                                @Field("language") String language,
                                                @Field("countryName") String countryName);

    /**
     * maxTestSyncId and testCount are both longs, so unlike maxReadingSyncId they can never be
     * left out; callers must always supply numbers.
     */
    @FormUrlEncoded
    @POST("syncTestList")
    Call<TestRepo> syncTestList(@Field("userId") String userId, @Field("userHash") String userHash,
                                @Field("appKey") String appKey, @Field("maxTestSyncId") long maxTestSyncId,
                                @Field("testCount") long testCount, @Field("countryName") String countryName);

    /**
     * Returns the same TestRepo type as syncTestList but sends appId instead of appKey and no sync
     * counters.
     */
    @FormUrlEncoded
    @POST("getFltExamList")
    Call<TestRepo> getFltExamList(@Field("userId") String userId, @Field("userHash") String userHash,
                                  @Field("appId") long appId);

    /**
     * testId is a String here, while syncTestList passes test sync ids as long. The answer maps
     * into SectionRepo.
     */
    @FormUrlEncoded
    @POST("getFltTestSections")
    Call<SectionRepo> getFltTestSections(@Field("userId") String userId, @Field("userHash") String userHash,
                                         @Field("testId") String testId);

    /**
     * The answer maps into QuestionRepo, with an int flag and FltQuestion items that carry
     * QuestionOption lists. getTestQuestions posts the same four fields but yields
     * QuestionResponse.
     */
    @FormUrlEncoded
    @POST("getTestQuestionsForSection")
    Call<QuestionRepo> getTestQuestionsForSection(@Field("userId") String userId, @Field("userHash") String userHash,
                                                  @Field("testId") String testId, @Field("sectionId") String sectionId);

    /**
     * All twelve fields are Strings, including marks, counts and time, so callers format numbers
     * themselves. attemptedOptions and sectionData are single fields, so any structured data must
     * be serialized into text first.
     */
    @FormUrlEncoded
    @POST("submitFltResult")
    Call<Flag> submitFltResult(@Field("userId") String userId, @Field("userHash") String userHash,
                               @Field("testId") String testId, @Field("testName") String testName,
                               @Field("attemptedOptions") String attemptedOptions,
                               @Field("sectionData") String sectionData,
                               @Field("positiveMark") String positiveMark, @Field("negativeMark") String negativeMark,
                               @Field("totalQuestion") String totalQuestion, @Field("markObtained") String markObtained,
                               @Field("timeTaken") String timeTaken,
                               @Field("requiredPercentage") String requiredPercentage);

    /**
     * The answer maps into QuestionResponse, whose flag is a String and whose questions are
     * Parcelable Question objects.
     */
    @FormUrlEncoded
    @POST("getTestQuestions")
    Call<QuestionResponse> getTestQuestions(@Field("userId") String userId, @Field("userHash") String userHash,
                                            @Field("testId") String testId, @Field("sectionId") String sectionId);

    /**
     * positiveMark and negativeMark are boxed Doubles sent through toString, so 0.25 posts as
     * "0.25" and 1 as "1.0". A null Double drops its field.
     */
    @FormUrlEncoded
    @POST("submitTestResult")
    Call<ResultRepo> submitTestResult(@Field("userId") String userId, @Field("userHash") String userHash,
                                      @Field("testHash") String testHash, @Field("positiveMark") Double positiveMark,
                                      @Field("negativeMark") Double negativeMark,
                                      @Field("attemptedAnswers") String attemptedAnswers,
                                      @Field("regId") String regId);

    /**
     * Returns ResultRepo like submitTestResult and shares testHash and regId with it;
     * totalQuestion is a String here.
     */
    @FormUrlEncoded
    @POST("getResult")
    Call<ResultRepo> getResult(@Field("userId") String userId, @Field("userHash") String userHash,
                               @Field("testHash") String testHash, @Field("totalQuestion") String totalQuestion,
                               @Field("regId") String regId);

    /**
     * apiToken, testCode and schoolCode travel with the account pair; the response stays raw JSON.
     */
    @FormUrlEncoded
    @POST("getExpAnswers")
    Call<JsonObject> getExpAnswers(@Field("userId") String userId, @Field("userHash") String userHash,
                                   @Field("apiToken") String apiToken, @Field("testCode") String testCode,
                                   @Field("schoolCode") String schoolCode);

    /**
     * offset is a primitive int and always posted; category, subcategory, type, examId and
     * language are Strings and are omitted when null.
     */
    @FormUrlEncoded
    @POST("getListData")
    Call<ContentDataRepo> getListData(@Field("userId") String userId, @Field("userHash") String userHash,
                                      @Field("category") String category, @Field("subcategory") String subcategory,
                                      @Field("type") String type, @Field("examId") String examId,
                                      @Field("offset") int offset, @Field("language") String language);

    /**
     * Maps into the same ContentDataRepo as getListData but sends no examId, offset or language
     * fields.
     */
    @FormUrlEncoded
    @POST("getAllListData")
    Call<ContentDataRepo> getAllListData(@Field("userId") String userId, @Field("userHash") String userHash,
                                         @Field("category") String category, @Field("subcategory") String subcategory,
                                         @Field("type") String type);

    /**
     * Looks up content by postHash alone beside the pair and returns raw JSON.
     */
    @FormUrlEncoded
    @POST("fetchData")
    Call<JsonObject> fetchData(@Field("userId") String userId, @Field("userHash") String userHash,
                               @Field("postHash") String postHash);

    /**
     * The response array maps into List<AppReading>, selected by category.
     */
    @FormUrlEncoded
    @POST("getFaqs")
    Call<List<AppReading>> getFaqs(@Field("userId") String userId, @Field("userHash") String userHash,
                                   @Field("category") String category);

    /**
     * lastAddDate, mobKey and countryName are Strings and are dropped when null; the result stays
     * raw JSON.
     */
    @FormUrlEncoded
    @POST("getCurrentAffairs")
    Call<JsonObject> getCurrentAffairs(@Field("userId") String userId, @Field("userHash") String userHash,
                                       @Field("category") String category, @Field("lastAddDate") String lastAddDate,
                                       @Field("mobKey") String mobKey, @Field("countryName") String countryName);

    /**
     * Keyed by apiKey, as login is, rather than appKey; the response maps into List<Explanatory>.
     */
    @FormUrlEncoded
    @POST("getExplanatoryData")
    Call<List<Explanatory>> getExplanatoryData(@Field("userId") String userId, @Field("userHash") String userHash,
                                               @Field("apiKey") String apiKey);

    /**
     * Keyed by appKey; the response stays raw JSON for the caller to read.
     */
    @FormUrlEncoded
    @POST("getAppExamInfo")
    Call<JsonObject> getAppExamInfo(@Field("userId") String userId, @Field("userHash") String userHash,
                                    @Field("appKey") String appKey);

    /**
     * collegeId is the only field beyond the pair; the answer maps into StudyZoneRepo.
     */
    @FormUrlEncoded
    @POST("getStudyZoneData")
    Call<StudyZoneRepo> getStudyZoneData(@Field("userId") String userId, @Field("userHash") String userHash,
                                         @Field("collegeId") String collegeId);

    /**
     * Keyed by apiKey; the response array maps into List<Video>.
     */
    @FormUrlEncoded
    @POST("getEduNews")
    Call<List<Video>> getEduNews(@Field("userId") String userId, @Field("userHash") String userHash,
                                 @Field("apiKey") String apiKey);

    /**
     * Sends the commenter's name, image and userType with the comment and commentTag. appId is
     * always posted.
     */
    @FormUrlEncoded
    @POST("addCareerComment")
    Call<JsonObject> addCareerComment(@Field("userId") String userId, @Field("userHash") String userHash,
                                      @Field("appId") long appId, @Field("firstName") String firstName,
                                      @Field("lastName") String lastName, @Field("userImage") String userImage,
                                      @Field("userType") String userType, @Field("comment") String comment,
                                      @Field("commentTag") String commentTag);

    /**
     * queryId (int) and lastCommentId (long) are primitives and always sent; the answer maps into
     * CareerCommentList.
     */
    @FormUrlEncoded
    @POST("getCareerComments")
    Call<CareerCommentList> getCareerComments(@Field("userId") String userId, @Field("userHash") String userHash,
                                              @Field("appId") long appId, @Field("queryId") int queryId,
                                              @Field("lastCommentId") long lastCommentId);

    /**
     * instHash selects the institute; the answer maps into a single CareerInstitute object.
     */
    @FormUrlEncoded
    @POST("getCareerInstituteDetails")
    Call<CareerInstitute> getCareerInstituteDetails(@Field("userId") String userId, @Field("userHash") String userHash,
                                                    @Field("appId") long appId, @Field("instHash") String instHash);

    /**
     * Uses appToken and countryCode rather than the appKey and countryName other calls send; the
     * answer maps into CourseCity.
     */
    @FormUrlEncoded
    @POST("getAppCourseCity")
    Call<CourseCity> getAppCourseCity(@Field("userId") String userId, @Field("userHash") String userHash,
                                      @Field("appToken") String appToken, @Field("countryCode") String countryCode);

    /**
     * cityName and courseId are Strings and are omitted when null; the response array maps into
     * List<InstituteDetails>.
     */
    @FormUrlEncoded
    @POST("getInstituteDetails")
    Call<List<InstituteDetails>> getInstituteDetails(@Field("userId") String userId, @Field("userHash") String userHash,
                                                     @Field("cityName") String cityName, @Field("courseId") String courseId);

    /**
     * Returns List<EnquiryQuery> for a courseId. sendInstituteEnquiry takes courseId again and its
     * questionIds as one String.
     */
    @FormUrlEncoded
    @POST("getEnquiryQuestion")
    Call<List<EnquiryQuery>> getEnquiryQuestion(@Field("userId") String userId, @Field("userHash") String userHash,
                                                @Field("courseId") String courseId);

    /**
     * This endpoint posts appId with the mobile number; getMobVerification below posts only the
     * number and the pair.
     */
    @FormUrlEncoded
    @POST("getMobileVerification")
    Call<JsonObject> getMobileVerification(@Field("userId") String userId, @Field("userHash") String userHash,
                                           @Field("mobileNo") String mobileNo, @Field("appId") long appId);

    /**
     * A separate path from getMobileVerification, with no appId field; the result stays raw JSON.
     */
    @FormUrlEncoded
    @POST("getMobVerification")
    Call<JsonObject> getMobVerification(@Field("userId") String userId, @Field("userHash") String userHash,
                                        @Field("mobileNo") String mobileNo);

    /**
     * Posts mobileNo and otp with the pair; the result stays raw JSON.
     */
    @FormUrlEncoded
    @POST("getResendOtp")
    Call<JsonObject> getResendOtp(@Field("userId") String userId, @Field("userHash") String userHash,
                                  @Field("mobileNo") String mobileNo, @Field("otp") String otp);

    /**
     * instituteIds and questionIds are each a single String field, so several ids must be joined
     * into one string before the call. appId is always sent.
     */
    @FormUrlEncoded
    @POST("sendInstituteEnquiry")
    Call<Flag> sendInstituteEnquiry(@Field("userId") String userId, @Field("userHash") String userHash,
                                    @Field("name") String name, @Field("email") String email,
                                    @Field("mobileNo") String mobileNo, @Field("query") String query,
                                    @Field("instituteIds") String instituteIds, @Field("questionIds") String questionIds,
                                    @Field("courseId") String courseId, @Field("appId") long appId);

    /**
     * Takes one instituteId, where sendInstituteEnquiry takes an instituteIds field; the answer
     * maps into Flag.
     */
    @FormUrlEncoded
    @POST("coachingStudentEnquiry")
    Call<Flag> coachingStudentEnquiry(@Field("userId") String userId, @Field("userHash") String userHash,
                                      @Field("name") String name, @Field("email") String email,
                                      @Field("mobileNo") String mobileNo, @Field("query") String query,
                                      @Field("instituteId") String instituteId, @Field("courseId") String courseId,
                                      @Field("appId") long appId);

    /**
     * Field order differs from most calls: instCode comes first and is a boxed Long, so a null
     * drops it from the body.
     */
    @FormUrlEncoded
    @POST("getInstPost")
    Call<List<Post>> getInstPost(@Field("instCode") Long instCode, @Field("userId") String userId,
                                 @Field("userHash") String userHash, @Field("postType") String postType);

    /**
     * Takes 22 positional parameters, mostly Strings, so swapped arguments still compile. It
     * matches addPost except for postType, which sits between reserve1 and notifyAll.
     */
    @FormUrlEncoded
    @POST("addInstitutePost")
    Call<Post> addInstitutePost(@Field("userId") String userId, @Field("userHash") String userHash,
                                @Field("appId") long appId, @Field("postId") String postId,
                                @Field("firstName") String firstName, @Field("lastName") String lastName,
                                @Field("userImage") String userImage, @Field("role") String role,
                                @Field("jobTitle") String jobTitle, @Field("organization") String organization,
                                @Field("cityName") String cityName, @Field("communityId") String communityId,
                                @Field("postTitle") String postTitle, @Field("postDescription") String postDescription,
                                @Field("tag") String tag, @Field("postImage") String postImage,
                                @Field("videoUrl") String videoUrl, @Field("communityHashTag") String communityHashTag,
                                @Field("reserve1") String reserve1, @Field("postType") String postType,
                                @Field("notifyAll") String notifyAll, @Field("isAdmin") String isAdmin);

    /**
     * Takes 21 fields, the same as addInstitutePost without postType. Callers moving between the
     * two must shift the last two arguments.
     */
    @FormUrlEncoded
    @POST("addPost")
    Call<Post> addPost(@Field("userId") String userId, @Field("userHash") String userHash,
                       @Field("appId") long appId, @Field("postId") String postId,
                       @Field("firstName") String firstName, @Field("lastName") String lastName,
                       @Field("userImage") String userImage, @Field("role") String role,
                       @Field("jobTitle") String jobTitle, @Field("organization") String organization,
                       @Field("cityName") String cityName, @Field("communityId") String communityId,
                       @Field("postTitle") String postTitle, @Field("postDescription") String postDescription,
                       @Field("tag") String tag, @Field("postImage") String postImage,
                       @Field("videoUrl") String videoUrl, @Field("communityHashTag") String communityHashTag,
                       @Field("reserve1") String reserve1, @Field("notifyAll") String notifyAll,
                       @Field("isAdmin") String isAdmin);

    /**
     * postId goes as a String with the pair; the answer maps into Flag.
     */
    @FormUrlEncoded
    @POST("deletePost")
    Call<Flag> deletePost(@Field("userId") String userId, @Field("userHash") String userHash,
                          @Field("postId") String postId);

    /**
     * Has the same three fields and Flag answer as deletePost; only the path differs.
     */
    @FormUrlEncoded
    @POST("publishPost")
    Call<Flag> publishPost(@Field("userId") String userId, @Field("userHash") String userHash,
                           @Field("postId") String postId);

    /**
     * communityIds is one String field, so several ids must be joined before the call. The answer
     * maps into List<Community>.
     */
    @FormUrlEncoded
    @POST("syncGroupList")
    Call<List<Community>> syncGroupList(@Field("userId") String userId, @Field("userHash") String userHash,
                                        @Field("appId") long appId, @Field("communityIds") String communityIds);

    /**
     * offset and totalPostCount are longs and always sent; communityIds and maxPostSyncId are
     * Strings and are dropped when null. The answer maps into PostRepo.
     */
    @FormUrlEncoded
    @POST("syncPostList")
    Call<PostRepo> syncPostList(@Field("userId") String userId, @Field("userHash") String userHash,
                                @Field("appId") long appId, @Field("communityIds") String communityIds,
                                @Field("offset") long offset, @Field("totalPostCount") long totalPostCount,
                                @Field("maxPostSyncId") String maxPostSyncId);

    /**
     * Returns one Community, the same element type syncGroupList returns in a list.
     */
    @FormUrlEncoded
    @POST("getCommunityAbout")
    Call<Community> getCommunityAbout(@Field("userId") String userId, @Field("userHash") String userHash,
                                      @Field("appId") long appId, @Field("communityId") String communityId);

    /**
     * postId is an int here, while deletePost and getComments take it as a String. Both post
     * decimal text, so 57 and "57" give the same form value.
     */
    @FormUrlEncoded
    @POST("upvotePost")
    Call<Flag> upvotePost(@Field("userId") String userId, @Field("userHash") String userHash,
                          @Field("appId") long appId, @Field("postId") int postId);

    /**
     * commentId is a String; the answer maps into Flag.
     */
    @FormUrlEncoded
    @POST("upvoteComment")
    Call<Flag> upvoteComment(@Field("userId") String userId, @Field("userHash") String userHash,
                             @Field("appId") long appId, @Field("commentId") String commentId);

    /**
     * offset is a primitive int and always posted; the response array maps into List<Comment>.
     */
    @FormUrlEncoded
    @POST("getComments")
    Call<List<Comment>> getComments(@Field("userId") String userId, @Field("userHash") String userHash,
                                    @Field("appId") long appId, @Field("postId") String postId,
                                    @Field("offset") int offset);

    /**
     * commentImage is a String field in a form body, so an image must already be text, such as a
     * reference or encoded data, before the call.
     */
    @FormUrlEncoded
    @POST("addComment")
    Call<JsonObject> addComment(@Field("userId") String userId, @Field("userHash") String userHash,
                                @Field("appId") long appId, @Field("firstName") String firstName,
                                @Field("lastName") String lastName, @Field("userImage") String userImage,
                                @Field("role") String role, @Field("postId") String postId,
                                @Field("comment") String comment, @Field("commentImage") String commentImage);

    /**
     * deleteImage is an int and always posted, alongside the new comment text and commentImage.
     */
    @FormUrlEncoded
    @POST("updateComment")
    Call<JsonObject> updateComment(@Field("userId") String userId, @Field("userHash") String userHash,
                                   @Field("commentId") String commentId, @Field("comment") String comment,
                                   @Field("commentImage") String commentImage, @Field("deleteImage") int deleteImage);

    /**
     * Only commentId goes beyond the pair; the answer maps into Flag.
     */
    @FormUrlEncoded
    @POST("deleteComment")
    Call<Flag> deleteComment(@Field("userId") String userId, @Field("userHash") String userHash,
                             @Field("commentId") String commentId);

    /**
     * Sends communityId and commentType with the commentId; the answer maps into Flag.
     */
    @FormUrlEncoded
    @POST("spamComment")
    Call<Flag> spamComment(@Field("userId") String userId, @Field("userHash") String userHash,
                           @Field("commentId") String commentId, @Field("communityId") String communityId,
                           @Field("commentType") String commentType);

    /**
     * userResponse is posted as one String with the postId; the result stays raw JSON.
     */
    @FormUrlEncoded
    @POST("submitPostQuesAnswer")
    Call<JsonObject> submitPostQuesAnswer(@Field("userId") String userId, @Field("userHash") String userHash,
                                          @Field("postId") String postId, @Field("userResponse") String userResponse);

    /**
     * Sends applicant details plus a field named check, all Strings except the always-sent appId.
     */
    @FormUrlEncoded
    @POST("applyForJob")
    Call<JsonObject> applyForJob(@Field("userId") String userId, @Field("userHash") String userHash,
                                 @Field("appId") long appId, @Field("postId") String postId,
                                 @Field("firstName") String firstName, @Field("lastName") String lastName,
                                 @Field("contactNo") String contactNo, @Field("email") String email,
                                 @Field("cityName") String cityName, @Field("qualification") String qualification,
                                 @Field("check") String check);

    /**
     * Unlike most calls it has no userHash. productId is a long and always sent, while amount is a
     * String.
     */
    @FormUrlEncoded
    @POST("addOrder")
    Call<JsonObject> addOrder(@Field("userId") String userId, @Field("productId") long productId,
                              @Field("orderId") String orderId, @Field("orderStatus") String orderStatus,
                              @Field("amount") String amount, @Field("gateway") String gateway);

    /**
     * Takes no account pair: eight String fields, each omitted when null. The answer maps into
     * Checksum.
     */
    @FormUrlEncoded
    @POST("getChecksum")
    Call<Checksum> getChecksum(@Field("mid") String mid, @Field("orderId") String orderId,
                               @Field("custId") String custId, @Field("channelId") String channelId,
                               @Field("txnAmount") String txnAmount, @Field("website") String website,
                               @Field("callbackUrl") String callbackUrl, @Field("industryTypeId") String industryTypeId);

    /**
     * Sends the same eight fields as getChecksum plus checksumHash, placed before industryTypeId,
     * so the last two arguments differ in position from getChecksum.
     */
    @FormUrlEncoded
    @POST("verifyTxnChecksum")
    Call<JsonObject> verifyTxnChecksum(@Field("mid") String mid, @Field("orderId") String orderId,
                                       @Field("custId") String custId, @Field("channelId") String channelId,
                                       @Field("txnAmount") String txnAmount, @Field("website") String website,
                                       @Field("callbackUrl") String callbackUrl,
                                       @Field("checksumHash") String checksumHash,
                                       @Field("industryTypeId") String industryTypeId);

    /**
     * Sixteen String fields and no account pair; reserve1, reserve2 and reserve3 are left out of
     * the body when null.
     */
    @FormUrlEncoded
    @POST("updateOrder")
    Call<JsonObject> updateOrder(@Field("orderId") String orderId, @Field("txnId") String txnId,
                                 @Field("status") String status, @Field("txnAmount") String txnAmount,
                                 @Field("txnDate") String txnDate, @Field("paymentMode") String paymentMode,
                                 @Field("bankName") String bankName, @Field("bankTxnId") String bankTxnId,
                                 @Field("currency") String currency, @Field("respCode") String respCode,
                                 @Field("respMsg") String respMsg, @Field("checksumHash") String checksumHash,
                                 @Field("gatewayName") String gatewayName, @Field("reserve1") String reserve1,
                                 @Field("reserve2") String reserve2, @Field("reserve3") String reserve3);
}
