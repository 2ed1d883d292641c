/*
 * Implements the app's v1 server API as Rx Observables: each method fills a VelvitroPostParamMap,
 * sends it as a form post or a multipart upload to a path under the v1 base, and parses the reply
 * into its typed result. init has to run once before any request is built, because it creates both
 * OkHttp clients and installs the Gson parser that every getParseObservable call depends on. Only
 * sendTeeDesign and sendOriginalPickedImage attach the long-timeout client; every other request,
 * the signUp and editUserInfo uploads included, goes through the default client, which also
 * carries the offline-cache interceptor. Tee-stream and user-design replies are filtered through
 * sanitizeTeeDesigns, using the DaoSession handed to setDaoSession, before any subscriber receives
 * them.
 */
package co.velvitro.android.networking.v1;

import android.content.Context;
import android.text.TextUtils;

import co.velvitro.android.greendao.DaoSession;
import co.velvitro.android.model.DeliveryInfo;
import co.velvitro.android.model.SocialObject;
import co.velvitro.android.model.TeeDesign;
import co.velvitro.android.networking.v1.clientParam.CreditCardAttr;
import co.velvitro.android.networking.v1.clientParam.TeeDesignAttr;
import co.velvitro.android.networking.v1.clientParam.TeeDetailAttr;
import co.velvitro.android.networking.v1.result.APIResult;
import co.velvitro.android.networking.v1.result.AddCartItemResult;
import co.velvitro.android.networking.v1.result.AddCreditCardResult;
import co.velvitro.android.networking.v1.result.CartItemsCountResult;
import co.velvitro.android.networking.v1.result.CartListResult;
import co.velvitro.android.networking.v1.result.ChangeShippingTypeResult;
import co.velvitro.android.networking.v1.result.CheckAssetsResult;
import co.velvitro.android.networking.v1.result.EditUserInfoResult;
import co.velvitro.android.networking.v1.result.FollowStatusAPIResult;
import co.velvitro.android.networking.v1.result.FollowerListAPIResult;
import co.velvitro.android.networking.v1.result.FollowingListAPIResult;
import co.velvitro.android.networking.v1.result.FreeCheckoutResult;
import co.velvitro.android.networking.v1.result.GetStripeCardsResult;
import co.velvitro.android.networking.v1.result.GetTeeDatasetAPIResult;
import co.velvitro.android.networking.v1.result.GetTeeInfoAPIResult;
import co.velvitro.android.networking.v1.result.GetTeePriceResult;
import co.velvitro.android.networking.v1.result.GetUserDesignAPIResult;
import co.velvitro.android.networking.v1.result.GetUserInfoAPIResult;
import co.velvitro.android.networking.v1.result.LikeListAPIResult;
import co.velvitro.android.networking.v1.result.LikeStatusAPIResult;
import co.velvitro.android.networking.v1.result.RegisterDeviceResult;
import co.velvitro.android.networking.v1.result.RemoveCartItemResult;
import co.velvitro.android.networking.v1.result.SearchUserAPIResult;
import co.velvitro.android.networking.v1.result.SendDesignAPIResult;
import co.velvitro.android.networking.v1.result.SendDesignDetailAPIResult;
import co.velvitro.android.networking.v1.result.SendOriginalImageAPIResult;
import co.velvitro.android.networking.v1.result.StripeCheckoutResult;
import co.velvitro.android.networking.v1.result.SuggestedUserAPIResult;
import co.velvitro.android.networking.v1.result.TeeStreamResult;
import co.velvitro.android.networking.v1.result.UserAuthResult;
import co.velvitro.android.networking.v1.serializer.GetTeeDatasetAPIResultSerializer;
import co.velvitro.android.networking.v1.serializer.GetUserDesignAPIResultSerializer;
import co.velvitro.android.networking.v1.serializer.TeeStreamAPIResultSerializer;
import co.velvitro.android.utils.AppUtils;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.gsonparserfactory.GsonParserFactory;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.rxandroidnetworking.RxANRequest;
import com.rxandroidnetworking.RxAndroidNetworking;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * VelvitroClient backed by AndroidNetworking with Rx. Every body starts from the standard params,
 * and every response is parsed by the Gson set in init. Most calls subscribe on the io scheduler.
 */
public class OkHttpVelvitroClient implements VelvitroClient {


    /**
     * Read only inside the doOnNext callbacks of the stream and user-design calls, at the moment
     * each reply arrives rather than when the request is built. It must be set through
     * setDaoSession before such a reply arrives carrying designs, because sanitizeTeeDesigns calls
     * getClothDao on it.
     */
    private DaoSession daoSession;

    /**
     * Static, so one client serves every OkHttpVelvitroClient instance. It stays null until init
     * runs, and only the two design uploads attach it to their requests.
     */
    private static OkHttpClient longTaskOkHttpClient;
    /**
     * Must run once before any request here is built. It is the only place that assigns
     * longTaskOkHttpClient, hands AndroidNetworking its default client and registers the Gson
     * parser factory. Calling it again builds fresh clients and a fresh parser and passes them to
     * the same static setters.
     */
    public static void init(Context context) {

        OkHttpClient.Builder longTaskOkHttpClientBuilder = new OkHttpClient.Builder();
        // Each client gets its own VelvitroParamInterceptor, so a request passes through it
        // whichever of the two clients carries it.
        longTaskOkHttpClientBuilder.addInterceptor(new VelvitroParamInterceptor());
        // Lets OkHttp retry a request when the connection fails, on the upload client only; the
        // default client below does not call this setter.
        longTaskOkHttpClientBuilder.retryOnConnectionFailure(true);
        // Connecting may take up to 10 s, while writing the body and reading the reply get 30 s
        // each. These limits apply only to requests that attach this client, that is, the
        // multipart image uploads of the two design calls.
        longTaskOkHttpClientBuilder.connectTimeout(10, TimeUnit.SECONDS);
        longTaskOkHttpClientBuilder.writeTimeout(30, TimeUnit.SECONDS);
        longTaskOkHttpClientBuilder.readTimeout( 30, TimeUnit.SECONDS);
        longTaskOkHttpClient = longTaskOkHttpClientBuilder.build();

        // No timeouts are set on this builder, so the default client keeps OkHttp's built-in
        // values for every request that does not choose its own client.
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
        okHttpClientBuilder.addInterceptor(new VelvitroParamInterceptor());
        // Only this default client gets the offline-cache interceptor. longTaskOkHttpClient has
        // the param interceptor alone, so uploads sent through it never pass through
        // OfflineCacheHttpPostInterceptor. Application interceptors run in the order they are
        // added, so VelvitroParamInterceptor sees each request first.
        okHttpClientBuilder.addInterceptor(new OfflineCacheHttpPostInterceptor(context));
        OkHttpClient okHttpClient = okHttpClientBuilder.build();
        // From here on, any request built without setOkHttpClient goes through okHttpClient. Every
        // method below does so except sendTeeDesign and sendOriginalPickedImage.
        AndroidNetworking.initialize(context, okHttpClient);

        GsonBuilder builder = new GsonBuilder();
        // With this policy a Java field such as objectId is matched to the JSON key object_id,
        // while an all-lowercase field such as designs keeps its name unchanged.
        builder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
        // These three result types are parsed by their own serializers rather than by plain
        // field-by-field reflection. Every other result type relies on the naming policy alone.
        builder.registerTypeAdapter(TeeStreamResult.class, new TeeStreamAPIResultSerializer());
        builder.registerTypeAdapter(GetUserDesignAPIResult.class, new GetUserDesignAPIResultSerializer());
        builder.registerTypeAdapter(GetTeeDatasetAPIResult.class, new GetTeeDatasetAPIResultSerializer());

        Gson gson = builder.create();
        GsonParserFactory gsonParserFactory = new GsonParserFactory(gson);
        // The parser factory is global to AndroidNetworking, so each getParseObservable call
        // below, given only a TypeToken, parses with this Gson and its registered serializers.
        AndroidNetworking.setParserFactory(gsonParserFactory);
    }
     
    /**
     * Returns the bare language code, except that Chinese is split by region. For example, zh-HK
     * gives "zh_hk", zh-TW gives "zh_tw", and zh-CN or plain zh give "zh". Any other language
     * drops its country, so en-US gives "en". Locale keeps the language lowercase and the country
     * uppercase, so the exact-case comparisons below match.
     */
    public static String getLocaleLang(Locale locale) {

        String langName = locale.getLanguage();
        String countryName = locale.getCountry();

        if ("zh".equals(langName)) {
            if ("HK".equals(countryName)) {
                langName = "zh_hk";
            } else if ("TW".equals(countryName)) {
                langName = "zh_tw";
            }
        }
        return langName;
    }

    /**
     * format is the path appended to the v1 base and must start with "/", e.g. "/users/login".
     * The system property velvitro.api.v1 points the base at another server.
     */
    private static String endPoint(String format) {
        // The property is read on every call, so setting it while the app runs sends each request
        // built afterwards to the new base.
        return System.getProperty("velvitro.api.v1", "https://api.app.example/v1") + format;
    }

    /**
     * Builds the fields that seed every VelvitroPostParamMap. country is the country's display name
     * in the default locale, e.g. "United States" for en-US, and is empty when the locale has no
     * country. country_code is the country code itself, e.g. "US".
     */
    @SuppressWarnings("deprecation")
    private static Map<String, String> getStandardParams() {
        // The default locale is read anew on each call, and each VelvitroPostParamMap calls this
        // once. A change of locale therefore shows up in the next request built, not in maps that
        // already exist.
        Locale currentLocale = Locale.getDefault();
        String lang = getLocaleLang(currentLocale);
        String country = currentLocale.getDisplayCountry();
        String countryCode = currentLocale.getCountry();

        // A new map is built on every call, so copying it into one request map and later editing
        // that request map never reaches another request's fields.
        Map<String, String> result = new HashMap<>();
        // The version field is this literal string, the same in every request body.
        result.put("version", "1.1.7.3");
        result.put("locale", lang);
        result.put("country", country);
        // country_code starts as the locale's value, but addCartItem and getShoppingCart add their
        // own country_code afterwards. Because the map is keyed by name, the caller's value
        // replaces this one.
        result.put("country_code", countryCode);
        return result;
    }

    /**
     * Works in two passes: every design first resolves its cloth through the cloth DAO, then
     * designs whose cloth is missing or whose model image is the empty string are dropped. The
     * iterable must support Iterator.remove, otherwise removal throws
     * UnsupportedOperationException. An empty iterable, or none (a failed reply), leaves nothing
     * to do.
     */
    private static void sanitizeTeeDesigns(Iterable<TeeDesign> teeDesigns, DaoSession daoSession) {
        if (teeDesigns == null) return;

        // Resolve the matching cloth of every design first
        for (TeeDesign design : teeDesigns) {
            // Each pass asks daoSession for the cloth DAO, so daoSession must be non-null whenever
            // at least one design is present. With an empty collection the loop body never runs,
            // and the session is never touched.
            design.fetchMatchedCloth(daoSession.getClothDao());
        }

        // Drop designs without a matching cloth or without a model image
        Iterator<TeeDesign> teeDesignIterator = teeDesigns.iterator();
        while (teeDesignIterator.hasNext()) {
            TeeDesign teeDesign = teeDesignIterator.next();
            // The null check runs first and || stops there, so getModelImage is read only on
            // designs that found a cloth. For example, of three designs where one has no cloth and
            // one has a model image of "", only one design remains.
            if (teeDesign.getCloth() == null || teeDesign.getCloth().getModelImage().equals("")) {
                teeDesignIterator.remove();
            }
        }
    }

    @Override
    public void setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    //region == Tee Design Stream ==================================================================
    private Observable<TeeStreamResult> genericTeeStream(
            String format,
            int currentTeeStreamPage,
            int teesPerPage,
            Set<String> selectedColors,
            HashMap<String, String> additionalBodyParam) {

        // Shared body of the three tee streams. They differ only in their path and in the one
        // extra field each puts in additionalBodyParam.
        String endPoint = endPoint(format);

        RxANRequest.PostRequestBuilder postRequestBuilder = RxAndroidNetworking.post(endPoint);
        VelvitroPostParamMap map = new VelvitroPostParamMap();
        // The page number and page size go as decimal strings, so page 2 with 20 per page sends
        // page=2 and tees_per_page=20.
        map.add("page", String.valueOf(currentTeeStreamPage));
        map.add("tees_per_page", String.valueOf(teesPerPage));
        // Colors are joined with commas, so {red, blue} becomes "red,blue" in the set's iteration
        // order. An empty set still sends the field, as an empty string.
        map.add("color", TextUtils.join(",", selectedColors));
        postRequestBuilder.addBodyParameter(map);
        // The extra fields are added as a second map after the standard and paging fields. Callers
        // pass only onboarding, object_id or keyword, and this method sets none of those keys
        // itself.
        postRequestBuilder.addBodyParameter(additionalBodyParam);

        final Observable<TeeStreamResult> teeStreamResultObservable = postRequestBuilder.build()
                .getParseObservable(new TypeToken<TeeStreamResult>() {
                })
            .doOnNext(teeStreamResult -> {
                // Runs before the result reaches any subscriber, so subscribers see only the
                // designs that kept a cloth with a model image. The designs collection is filtered
                // in place rather than copied.
                sanitizeTeeDesigns(teeStreamResult.designs, daoSession);
            })
            .subscribeOn(Schedulers.io());
        return teeStreamResultObservable;
    }

    @Override
    public Observable<TeeStreamResult> teeStream(
            int currentTeeStreamPage,
            int teesPerPage,
            boolean isLogin,
            Set<String> selectedColors) {

        HashMap<String, String>  additionalParam = new HashMap<>();
        // The flag is the inverse of the login state: isLogin=false sends onboarding=1, and
        // isLogin=true sends onboarding=0.
        additionalParam.put("onboarding", isLogin ? "0" : "1");

        return genericTeeStream("/designs/tstream",
                currentTeeStreamPage,
                teesPerPage,
                selectedColors,
                additionalParam);
    }



    @Override
    public Observable<TeeStreamResult> userFeed(
            int currentTeeStreamPage,
            int teesPerPage,
            String targetObjectId,
            Set<String> selectedColors) {

        HashMap<String, String>  additionalParam = new HashMap<>();
        // The target's id goes under object_id, and no second user field is added. Together with
        // the path, this is all that separates this call from the other streams.
        additionalParam.put("object_id", targetObjectId);

        return genericTeeStream("/designs/user_feed",
                currentTeeStreamPage,
                teesPerPage,
                selectedColors,
                additionalParam);
    }

    @Override
    public Observable<TeeStreamResult> keywordTeeStream(
            int currentTeeStreamPage,
            int teesPerPage,
            String keyword,
            Set<String> selectedColors) {

        HashMap<String, String>  additionalParam = new HashMap<>();
        // The keyword is sent as given, and this field plus the path is the only difference from
        // teeStream.
        additionalParam.put("keyword", keyword);

        return genericTeeStream("/designs/keyword_stream",
                currentTeeStreamPage,
                teesPerPage,
                selectedColors,
                additionalParam);
    }
    //endregion ====================================================================================





    //region == Tee Design API =====================================================================
    @Override
    public Observable<SendDesignAPIResult> sendTeeDesign(TeeDesignAttr teeDesignAttr, File canvasImageFile, File smallImageFile) {

        // This is a plain Gson, without the underscore naming policy installed in init, so dataset
        // is written out under its Java field names as they stand.
        Gson gson = new Gson();
        String endPoint = endPoint("/designs/send");
        VelvitroPostParamMap map = new VelvitroPostParamMap();

        map.add("object_id", teeDesignAttr.object_id);
        map.add("dataset",  gson.toJson(teeDesignAttr.dataset));
        // The four ids are ints, and addInt sends them as decimal strings.
        map.addInt("style_id",  teeDesignAttr.style_id);
        map.addInt("color_id",  teeDesignAttr.color_id);
        map.addInt("clothing_id", teeDesignAttr.clothing_id);
        map.addInt("design_type", teeDesignAttr.design_type);
        // parent_tee_id is sent only when it is present, and use_parent_image follows the same
        // test. A parent gives "1" and no parent gives "0", so the two fields never disagree.
        map.addIfNotNull("parent_tee_id", teeDesignAttr.parent_tee_id);
        map.add("use_parent_image", teeDesignAttr.parent_tee_id == null ? "0" : "1");
        // Boolean flags go as "1" or "0". For example, a private design that is not disabled sends
        // private=1 and disabled=0.
        map.add("private", teeDesignAttr.is_private ? "1": "0");
        map.add("disabled", teeDesignAttr.is_disabled ? "1": "0");

        TeeDesignAttr.ImageMediaData imageMediaData = teeDesignAttr.imageMediaData;
        // When imageMediaData is absent, all five media fields are skipped; when it is present,
        // each field is still skipped on its own if its value is null.
        if (imageMediaData != null) {
            map.addIfNotNull("ig_media_data", teeDesignAttr.imageMediaData.ig_media_data);
            map.addIfNotNull("image_provider", teeDesignAttr.imageMediaData.image_provider);
            map.addIfNotNull("media_id", teeDesignAttr.imageMediaData.media_id);
            map.addIfNotNull("media_link", teeDesignAttr.imageMediaData.media_link);
            map.addIfNotNull("media_url", teeDesignAttr.imageMediaData.media_url);
        }

        RxANRequest.MultiPartBuilder mReq = RxAndroidNetworking.upload(endPoint);
        // Uploads through the long-timeout client, which has the param interceptor but not the
        // offline-cache one. That client exists only after init has run.
        mReq.setOkHttpClient(longTaskOkHttpClient);
        mReq.addMultipartParameter(map);
        // The canvas image is always attached, while the small image is added only when a file is
        // given.
        mReq.addMultipartFile("canvas_image", canvasImageFile);
        if (smallImageFile != null) {
            mReq.addMultipartFile("small_image", smallImageFile);
        }

        // Unlike the other calls, no subscribeOn is applied here, so the request is subscribed on
        // whatever scheduler the caller subscribes on.
        return mReq.build().getParseObservable(new TypeToken<SendDesignAPIResult>() {
        });
    }

    @Override
    public Observable<SendDesignDetailAPIResult> sendTeeDesignDetail(String objectId, TeeDetailAttr detailAttr) {

        String endPoint = endPoint("/designs/detail");
        VelvitroPostParamMap map = new VelvitroPostParamMap();
        // objectId comes from the argument, while tee_id and the remaining values come from
        // detailAttr.
        map.add("object_id", objectId);
        map.add("tee_id", detailAttr.tee_id);
        map.add("detail", detailAttr.detail);
        map.addInt("enable_sell", detailAttr.enable_sell);
        // thumbnail_bg is always sent with this fixed value, and no argument changes it.
        map.add("thumbnail_bg", "locker");
        map.addInt("enable_redesign", detailAttr.enable_redesign);

        // The contact fields go only when enable_sell is exactly 1. Any other value, for example
        // 0, leaves out first_name, last_name, phone and email together.
        if (detailAttr.enable_sell == 1) {
            map.add("first_name", detailAttr.first_name);
            map.add("last_name", detailAttr.last_name);
            map.add("phone", detailAttr.phone);
            map.add("email", detailAttr.email);
        }

        RxANRequest.PostRequestBuilder mReq = RxAndroidNetworking.post(endPoint);
        mReq.addBodyParameter(map);
        return mReq.build()
                .getParseObservable(new TypeToken<SendDesignDetailAPIResult>(){})
                .subscribeOn(Schedulers.io());
    }

    @Override
    public Observable<SendOriginalImageAPIResult> sendOriginalPickedImage(String objectId,
                                                                          String teeId,
                                                                          File sourceImageFile) {


        String endPoint = endPoint("/designs/send_image");
        RxANRequest.MultiPartBuilder mReq = RxAndroidNetworking.upload(endPoint);
        // Like sendTeeDesign, this request picks the long-timeout client, and the source image is
        // its only file part.
        mReq.setOkHttpClient(longTaskOkHttpClient);

        VelvitroPostParamMap map = new VelvitroPostParamMap();
        map.add("object_id", objectId);
        map.add("tee_id", teeId);

        mReq.addMultipartParameter(map);
        mReq.addMultipartFile("tee_original_image", sourceImageFile);

        return mReq.build()
                .getParseObservable(new TypeToken<SendOriginalImageAPIResult>(){})
                .subscribeOn(Schedulers.io());
    }

    @Override
    public Observable<UserAuthResult> login(String username, String password, String appsFlyerId) {

        String endPoint = endPoint("/users/login");
        RxANRequest.PostRequestBuilder mReq = RxAndroidNetworking.post(endPoint);

        VelvitroPostParamMap map = new VelvitroPostParamMap();
        // The three arguments go as plain form fields through the default client, so this request
        // also passes the offline-cache interceptor.
        map.add("username", username);
        map.add("password", password);
        map.add("appsflyer_id", appsFlyerId);
        mReq.addBodyParameter(map);

        RxANRequest build = mReq.build();
        Observable<UserAuthResult> result = build.getParseObservable(new TypeToken<UserAuthResult>() {
        }).subscribeOn(Schedulers.io());
        return result;
    }

    @Override
    public Observable<UserAuthResult> signUp(String username, String password, String email, String profilePic,
                                             File profileImage, String description, String display_name, SocialObject socialConnectObject, String appsFlyerId) {

        String endPoint = endPoint("/users/register");
        // A multipart upload that, unlike the two design uploads, stays on the default client with
        // its default timeouts and offline-cache interceptor.
        RxANRequest.MultiPartBuilder mReq = RxAndroidNetworking.upload(endPoint);

        VelvitroPostParamMap builder = new VelvitroPostParamMap();
        builder.add("username", username);
        builder.add("email", email);
        builder.add("password", password);
        // first_name and last_name are always sent, both empty. The optional fields below are sent
        // only when they are non-null.
        builder.add("first_name", "");
        builder.add("last_name", "");
        builder.addIfNotNull("profile_pic", profilePic);
        builder.addIfNotNull("description", description);
        builder.addIfNotNull("display_name", display_name);
        builder.addIfNotNull("appsflyer_id", appsFlyerId);
        mReq.addMultipartParameter(builder);

        if (socialConnectObject != null) {
            // social_connect is added as its own multipart field, outside the param map, and only
            // when a social object is given.
            mReq.addMultipartParameter("social_connect", socialConnectObject.getEncodedString());
        }
        if (profileImage != null) {
            // The image file is optional and independent of profile_pic, which is a separate
            // string field that can be sent with the file or without it.
            mReq.addMultipartFile("profile_image", profileImage);
        }

        Observable<UserAuthResult> result = mReq.build()
                .getParseObservable(new TypeToken<UserAuthResult>() {
                })
                .subscribeOn(Schedulers.io());
        return result;
    }

    @Override
    public Observable<UserAuthResult> socialLogin(SocialObject socialConnect) {
        String endPoint = endPoint("/users/social/login");
        RxANRequest.PostRequestBuilder mReq = RxAndroidNetworking.post(endPoint);

        VelvitroPostParamMap map = new VelvitroPostParamMap();
        // getEncodedString is called directly, so socialConnect must not be null. The encoded
        // string is the only field sent besides the standard ones.
        map.add("social_connect", socialConnect.getEncodedString());
        mReq.addBodyParameter(map);

        Observable<UserAuthResult> result = mReq.build()
                .getParseObservable(new TypeToken<UserAuthResult>() {
                })
                .subscribeOn(Schedulers.io());
        return result;
    }

    @Override
    public Observable<APIResult> requestPassword(String email) {
        String endPoint = endPoint("/users/forget_password");
        RxANRequest.PostRequestBuilder mReq = RxAndroidNetworking.post(endPoint);

        VelvitroPostParamMap map = new VelvitroPostParamMap();
        // Only the email is sent, and the reply is parsed into the base APIResult.
        map.add("email", email);
        mReq.addBodyParameter(map);

        Observable<APIResult> result = mReq.build()
                .getParseObservable(new TypeToken<APIResult>() {
                })
                .subscribeOn(Schedulers.io());
        return result;
    }

    @Override
    public Observable<APIResult> disconnectSocial(String objectId, SocialObject socialObject) {
        String endPoint = endPoint("/users/social/disconnect");
        RxANRequest.PostRequestBuilder mReq = RxAndroidNetworking.post(endPoint);

        VelvitroPostParamMap map = new VelvitroPostParamMap();
        map.add("object_id", objectId);
        // Builds the same body as connectSocial, so socialObject must be non-null here too; only
        // the path tells the server which action to take.
        map.add("social_connect", socialObject.getEncodedString());
        mReq.addBodyParameter(map);

        Observable<APIResult> result = mReq.build()
                .getParseObservable(new TypeToken<APIResult>() {
                })
                .subscribeOn(Schedulers.io());
        return result;
    }

    @Override
    public Observable<APIResult> connectSocial(String objectId, SocialObject socialConnect) {

        String endPoint = endPoint("/users/social/connect");
        RxANRequest.PostRequestBuilder mReq = RxAndroidNetworking.post(endPoint);

        VelvitroPostParamMap map = new VelvitroPostParamMap();
        map.add("object_id", objectId);
        map.add("social_connect", socialConnect.getEncodedString());
        mReq.addBodyParameter(map);

        Observable<APIResult> result = mReq.build()
                .getParseObservable(new TypeToken<APIResult>() {
                })
                .subscribeOn(Schedulers.io());
        return result;
    }

    @Override
    public Observable<LikeStatusAPIResult> likeStatus(String objectId, String teeId) {
        String endPoint = endPoint("/activity/like_status");
        RxANRequest.PostRequestBuilder mReq = RxAndroidNetworking.post(endPoint);

        VelvitroPostParamMap map = new VelvitroPostParamMap();
        map.add("object_id"  , objectId);
        // The same two ids as likeTee and unlikeTee, sent to a path that only queries the like
        // state.
        map.add("tee_id"     , teeId);
        mReq.addBodyParameter(map);

        Observable<LikeStatusAPIResult> result = mReq.build()
                .getParseObservable(new TypeToken<LikeStatusAPIResult>(){})
                .subscribeOn(Schedulers.io());
        return result;
    }

    @Override
    public Observable<FollowStatusAPIResult> followStatus(String objectId, String targetObjectId) {
        String endPoint = endPoint("/activity/follow_status");
        RxANRequest.PostRequestBuilder mReq = RxAndroidNetworking.post(endPoint);

        VelvitroPostParamMap map = new VelvitroPostParamMap();
        map.add("object_id", objectId);
        map.add("target_object_id", targetObjectId);
        mReq.addBodyParameter(map);

        Observable<FollowStatusAPIResult> result = mReq.build()
                .getParseObservable(new TypeToken<FollowStatusAPIResult>(){})
                .subscribeOn(Schedulers.io());
        return result;
    }


    @Override
    public Observable<APIResult> likeTee(String objectId, String teeId) {

        String endPoint = endPoint("/activity/like");
        RxANRequest.PostRequestBuilder mReq = RxAndroidNetworking.post(endPoint);

        VelvitroPostParamMap map = new VelvitroPostParamMap();
        map.add("object_id", objectId);
        map.add("tee_id", teeId);
        mReq.addBodyParameter(map);

        Observable<APIResult> result = mReq.build()
                .getParseObservable(new TypeToken<APIResult>() {
                })
                .subscribeOn(Schedulers.io());
        return result;
    }

    @Override
    public Observable<APIResult> unlikeTee(String objectId, String teeId) {

        String endPoint = endPoint("/activity/unlike");
        RxANRequest.PostRequestBuilder mReq = RxAndroidNetworking.post(endPoint);

        VelvitroPostParamMap map = new VelvitroPostParamMap();
        map.add("object_id", objectId);
        map.add("tee_id", teeId);
        mReq.addBodyParameter(map);

        Observable<APIResult> result = mReq.build()
                .getParseObservable(new TypeToken<APIResult>() {
                })
                .subscribeOn(Schedulers.io());
        return result;
    }

    @Override
    public Observable<APIResult> changeFollowUserStatus(boolean willFollow, String objectId, String targetObjectId) {
        // willFollow picks only the path: true posts to /activity/follow and false posts to
        // /activity/unfollow, both with the same two ids.
        String endPoint = willFollow ? endPoint("/activity/follow")
                                     : endPoint("/activity/unfollow");

        RxANRequest.PostRequestBuilder mReq = RxAndroidNetworking.post(endPoint);

        VelvitroPostParamMap map = new VelvitroPostParamMap();
        map.add("object_id", objectId);
        map.add("target_object_id", targetObjectId);
        mReq.addBodyParameter(map);

        Observable<APIResult> result = mReq.build()
                .getParseObservable(new TypeToken<APIResult>() {
                })
                .subscribeOn(Schedulers.io());

        return result;
    }

    @Override
    public Observable<FollowerListAPIResult> getFollowerList(String objectId, String targetObjectId) {

        // Builds the same body as getFollowingList, so the path alone decides which list comes
        // back.
        String endPoint = endPoint("/activity/follower");
        RxANRequest.PostRequestBuilder mReq = RxAndroidNetworking.post(endPoint);

        VelvitroPostParamMap map = new VelvitroPostParamMap();
        map.add("object_id", objectId);
        map.add("target_object_id", targetObjectId);
        mReq.addBodyParameter(map);

        Observable<FollowerListAPIResult> result = mReq.build()
                .getParseObservable(new TypeToken<FollowerListAPIResult>() {
                })
                .subscribeOn(Schedulers.io());
        return result;
    }

    @Override
    public Observable<FollowingListAPIResult> getFollowingList(String objectId, String targetObjectId) {

        String endPoint = endPoint("/activity/following");
        RxANRequest.PostRequestBuilder mReq = RxAndroidNetworking.post(endPoint);

        VelvitroPostParamMap map = new VelvitroPostParamMap();
        map.add("object_id", objectId);
        map.add("target_object_id", targetObjectId);
        mReq.addBodyParameter(map);

        Observable<FollowingListAPIResult> result = mReq.build()
                .getParseObservable(new TypeToken<FollowingListAPIResult>() {
                })
                .subscribeOn(Schedulers.io());
        return result;
    }

    @Override
    public Observable<SearchUserAPIResult> searchUser(String objectId, String username) {
        String endPoint = endPoint("/users/search");
        RxANRequest.PostRequestBuilder mReq = RxAndroidNetworking.post(endPoint);

        VelvitroPostParamMap map = new VelvitroPostParamMap();
        map.add("object_id", objectId);
        // The username is sent as given, with the acting user's id alongside it.
        map.add("username", username);
        mReq.addBodyParameter(map);


        Observable<SearchUserAPIResult> result = mReq.build()
                .getParseObservable(new TypeToken<SearchUserAPIResult>() {
                })
                .subscribeOn(Schedulers.io());
        return result;
    }

    @Override
    public Observable<SuggestedUserAPIResult> suggestedUser(String objectId) {
        String endPoint = endPoint("/users/suggest");
        RxANRequest.PostRequestBuilder mReq = RxAndroidNetworking.post(endPoint);

        VelvitroPostParamMap map = new VelvitroPostParamMap();
        // The acting user's id is the only field sent besides the standard ones.
        map.add("object_id", objectId);
        mReq.addBodyParameter(map);

        Observable<SuggestedUserAPIResult> result = mReq.build()
                .getParseObservable(new TypeToken<SuggestedUserAPIResult>() {
                })
                .subscribeOn(Schedulers.io());
        return result;
    }

    @Override
    public Observable<LikeListAPIResult> likeList(String objectId, String teeId) {

        String endPoint = endPoint("/activity/like_list");
        RxANRequest.PostRequestBuilder mReq = RxAndroidNetworking.post(endPoint);

        VelvitroPostParamMap map = new VelvitroPostParamMap();
        map.add("object_id", objectId);
        map.add("tee_id", teeId);
        mReq.addBodyParameter(map);

        Observable<LikeListAPIResult> result = mReq.build()
                .getParseObservable(new TypeToken<LikeListAPIResult>() {
                })
                .subscribeOn(Schedulers.io());
        return result;
    }

    @Override
    public Observable<GetUserDesignAPIResult> getUserDesign(String objectId,
                                                            String targetObjectId,
                                                            boolean isPrivate,
                                                            boolean isLike,
                                                            Set<String> selectedColorsKey,
                                                            int page,
                                                            int teesPerPage) {
        String endPoint = endPoint("/designs/list");
        RxANRequest.PostRequestBuilder mReq = RxAndroidNetworking.post(endPoint);

        VelvitroPostParamMap map = new VelvitroPostParamMap();
        map.add("object_id"  , objectId);
        map.add("target_object_id"  , targetObjectId);
        // Booleans become "1" or "0". For example, isPrivate=false with isLike=true sends
        // private=0 and is_like=1.
        map.add("private"    , isPrivate ? "1" : "0");
        map.add("is_like"    , isLike ? "1" : "0");
        // Unlike genericTeeStream, the page number and page size go through addInt; both ways
        // produce the same decimal strings.
        map.addInt("page", page);
        map.addInt("tees_per_page", teesPerPage);
        map.add("color"    , TextUtils.join(",", selectedColorsKey));
        mReq.addBodyParameter(map);

        final Observable<GetUserDesignAPIResult> queryResult = mReq.build()
                .getParseObservable(new TypeToken<GetUserDesignAPIResult>() {
                })
                .doOnNext(userDesignResult -> {
                    // The reply is parsed by the GetUserDesignAPIResult serializer registered in
                    // init and then filtered like the streams. Subscribers therefore never see
                    // designs that lack a cloth or a model image.
                    sanitizeTeeDesigns(userDesignResult.designs, daoSession);
                })
                .subscribeOn(Schedulers.io());
        return queryResult;
    }

    @Override
    public Observable<APIResult> deleteTee(String objectId, String teeId) {
        String endPoint = endPoint("/designs/delete");
        RxANRequest.PostRequestBuilder mReq = RxAndroidNetworking.post(endPoint);

        VelvitroPostParamMap map = new VelvitroPostParamMap();
        map.add("object_id"  , objectId);
        // Deletion names the tee by id next to the user's id, and the reply is the base APIResult.
        map.add("tee_id"     , teeId);
        mReq.addBodyParameter(map);

        final Observable<APIResult> queryResult = mReq.build()
                .getParseObservable(new TypeToken<APIResult>() {
                })
                .subscribeOn(Schedulers.io());
        return queryResult;
    }

    //endregion =====================================================================================


    //region == Order&Delivery API =================================================================
    @Override
    public Observable<CartItemsCountResult> cartItemCount(String objectId) {
        String endPoint = endPoint("/carts/item/count");
        RxANRequest.PostRequestBuilder mReq = RxAndroidNetworking.post(endPoint);

        VelvitroPostParamMap map = new VelvitroPostParamMap();
        // Only the user id is sent besides the standard fields.
        map.add("object_id", objectId);
        mReq.addBodyParameter(map);

        RxANRequest build = mReq.build();
        Observable<CartItemsCountResult> result = build
                .getParseObservable(new TypeToken<CartItemsCountResult>() {
                })
                .subscribeOn(Schedulers.io());
        return result;
    }

    @Override
    public Observable<GetTeePriceResult> getTeePrice(String objectId, String teeId, String currencyName) {
        String endPoint = endPoint("/price/tee");
        RxANRequest.PostRequestBuilder mReq = RxAndroidNetworking.post(endPoint);

        VelvitroPostParamMap map = new VelvitroPostParamMap();
        map.add("object_id", objectId);
        map.add("tee_id", teeId);
        // The currency name is sent exactly as the caller gives it.
        map.add("currency", currencyName);
        mReq.addBodyParameter(map);

        RxANRequest build = mReq.build();
        Observable<GetTeePriceResult> result = build
                .getParseObservable(new TypeToken<GetTeePriceResult>() {
                })
                .subscribeOn(Schedulers.io());
        return result;
    }

    @Override
    public Observable<AddCartItemResult> addCartItem(String objectId, String teeId, int priceId, int quantity, String countryCode, String currencyName) {
        String endPoint = endPoint("/carts/item/add");
        RxANRequest.PostRequestBuilder mReq = RxAndroidNetworking.post(endPoint);

        VelvitroPostParamMap map = new VelvitroPostParamMap();
        map.add("object_id", objectId);
        map.add("tee_id", teeId);
        // The price id and quantity go as decimal strings, so a quantity of 2 sends quantity=2.
        map.addInt("price_id", priceId);
        map.addInt("quantity", quantity);
        // This replaces the locale's country_code that the map was seeded with. For example, with
        // an en-US locale and countryCode "GB", the body carries country_code=GB, while country
        // still holds the locale's display name.
        map.add("country_code", countryCode);
        map.add("currency", currencyName);

        mReq.addBodyParameter(map);

        RxANRequest build = mReq.build();
        Observable<AddCartItemResult> result = build
                .getParseObservable(new TypeToken<AddCartItemResult>() {
                })
                .subscribeOn(Schedulers.io());
        return result;
    }

    @Override
    public Observable<CartListResult> getShoppingCart(String objectId, String currency, String countryCode, String couponCode) {
        String endPoint = endPoint("/carts/list");
        RxANRequest.PostRequestBuilder mReq = RxAndroidNetworking.post(endPoint);

        VelvitroPostParamMap map = new VelvitroPostParamMap();
        map.add("object_id", objectId);
        map.add("currency", currency);
        // As in addCartItem, the caller's country_code replaces the locale-derived one.
        // coupon_code is left out entirely when it is null.
        map.add("country_code", countryCode);
        map.addIfNotNull("coupon_code", couponCode);
        mReq.addBodyParameter(map);

        RxANRequest build = mReq.build();
        Observable<CartListResult> result = build
                .getParseObservable(new TypeToken<CartListResult>() {
                })
                .subscribeOn(Schedulers.io());
        return result;
    }

    @Override
    public Observable<ChangeShippingTypeResult> changeShippingType(String objectId, int shippingId, String couponCode) {
        String endPoint = endPoint("/carts/shipping/change");
        RxANRequest.PostRequestBuilder mReq = RxAndroidNetworking.post(endPoint);

        VelvitroPostParamMap map = new VelvitroPostParamMap();
        map.add("object_id", objectId);
        // The shipping id goes as a decimal string, and the coupon is sent only when it is
        // non-null.
        map.addInt("shipping_id", shippingId);
        map.addIfNotNull("coupon_code", couponCode);
        mReq.addBodyParameter(map);

        RxANRequest build = mReq.build();
        Observable<ChangeShippingTypeResult> result = build
                .getParseObservable(new TypeToken<ChangeShippingTypeResult>() {
                })
                .subscribeOn(Schedulers.io());
        return result;
    }

    @Override
    public Observable<RemoveCartItemResult> removeCartItem(String objectId, String itemId) {
        String endPoint = endPoint("/carts/item/remove");
        RxANRequest.PostRequestBuilder mReq = RxAndroidNetworking.post(endPoint);

        VelvitroPostParamMap map = new VelvitroPostParamMap();
        map.add("object_id", objectId);
        // The cart item is named by its own item id, not by a tee id.
        map.add("item_id", itemId);
        mReq.addBodyParameter(map);

        RxANRequest build = mReq.build();
        Observable<RemoveCartItemResult> result = build
                .getParseObservable(new TypeToken<RemoveCartItemResult>() {
                })
                .subscribeOn(Schedulers.io());
        return result;
    }

    @Override
    public Observable<APIResult> addAddress(String objectId, DeliveryInfo info) {
        String endPoint = endPoint("/carts/address/add");
        RxANRequest.PostRequestBuilder mReq = RxAndroidNetworking.post(endPoint);

        VelvitroPostParamMap map = new VelvitroPostParamMap();
        map.add("object_id", objectId);
        map.add("email", info.getEmail());
        map.add("phone", info.getPhone());
        map.add("name", info.getName());
        map.add("address", info.getAddressLine1());
        map.add("address2", info.getAddressLine2());
        map.add("city", info.getCity());
        map.add("state", info.getState());
        // The address's country travels as shipping_country and shipping_country_code, so the
        // locale's country and country_code stay in the body beside them rather than being
        // replaced.
        map.add("shipping_country", info.getCountry());
        map.add("shipping_country_code", info.getCountryCode());
        map.add("zip_code", info.getZipCode());
        mReq.addBodyParameter(map);


        RxANRequest build = mReq.build();
        Observable<APIResult> result = build
                .getParseObservable(new TypeToken<APIResult>() {
                })
                .subscribeOn(Schedulers.io());
        return result;

    }

    @Override
    public Observable<FreeCheckoutResult> freeCheckout(String objectId, String shoppingCartId, String couponCode) {
        String endPoint = endPoint("/carts/free_checkout");
        RxANRequest.PostRequestBuilder mReq = RxAndroidNetworking.post(endPoint);

        VelvitroPostParamMap map = new VelvitroPostParamMap();
        map.add("object_id", objectId);
        map.add("shopping_cart_id", shoppingCartId);
        // coupon_code is omitted when it is null, while the cart id is always sent.
        map.addIfNotNull("coupon_code", couponCode);

        mReq.addBodyParameter(map);

        RxANRequest build = mReq.build();
        Observable<FreeCheckoutResult> result = build
                .getParseObservable(new TypeToken<FreeCheckoutResult>() {
                })
                .subscribeOn(Schedulers.io());
        return result;

    }

    @Override
    public Observable<StripeCheckoutResult> creditCardCheckout(CreditCardAttr creditCardAttr) {
        String endPoint = endPoint("/carts/checkout");
        RxANRequest.PostRequestBuilder mReq = RxAndroidNetworking.post(endPoint);

        VelvitroPostParamMap map = new VelvitroPostParamMap();
        // The body is the standard fields plus whatever getParams returns. putAll runs after
        // seeding, so any key that getParams shares with a standard field takes the card
        // attribute's value.
        map.addAll(creditCardAttr.getParams());

        mReq.addBodyParameter(map);

        RxANRequest build = mReq.build();
        Observable<StripeCheckoutResult> result = build
                .getParseObservable(new TypeToken<StripeCheckoutResult>() {
                })
                .subscribeOn(Schedulers.io());
        return result;

    }
    //endregion =====================================================================================


    //region == Plain Functionality Call ============================================================
    @Override
    public Observable<GetStripeCardsResult> getCreditCards(String objectId) {
        String endPoint = endPoint("/users/cards");
        RxANRequest.PostRequestBuilder mReq = RxAndroidNetworking.post(endPoint);

        VelvitroPostParamMap map = new VelvitroPostParamMap();
        // Only the user id is sent; the reply lists that user's saved cards.
        map.add("object_id", objectId);
        mReq.addBodyParameter(map);

        RxANRequest build = mReq.build();

        Observable<GetStripeCardsResult> result = build
                .getParseObservable(new TypeToken<GetStripeCardsResult>() {
                })
                .subscribeOn(Schedulers.io());
        return result;
    }

    @Override
    public Observable<AddCreditCardResult> addCreditCard(String objectId, String stripeToken) {
        String endPoint = endPoint("/users/cards/add");
        RxANRequest.PostRequestBuilder mReq = RxAndroidNetworking.post(endPoint);

        VelvitroPostParamMap map = new VelvitroPostParamMap();
        map.add("object_id", objectId);
        // The card token is passed through unchanged under the key token.
        map.add("token", stripeToken);

        mReq.addBodyParameter(map);

        RxANRequest build = mReq.build();
        Observable<AddCreditCardResult> result = build
                .getParseObservable(new TypeToken<AddCreditCardResult>() {
                })
                .subscribeOn(Schedulers.io());
        return result;
    }

    @Override
    public Observable<APIResult> deleteCreditCard(String objectId, String cardFingerprint) {
        String endPoint = endPoint("/users/cards/delete");
        RxANRequest.PostRequestBuilder mReq = RxAndroidNetworking.post(endPoint);

        VelvitroPostParamMap map = new VelvitroPostParamMap();
        map.add("object_id", objectId);
        // The card to delete is named by its fingerprint, not by an id.
        map.add("card_fingerprint", cardFingerprint);
        mReq.addBodyParameter(map);

        RxANRequest build = mReq.build();
        Observable<APIResult> result = build
                .getParseObservable(new TypeToken<APIResult>() {
                })
                .subscribeOn(Schedulers.io());
        return result;
    }

    @Override
    public Observable<RegisterDeviceResult> registerNotification(Context context, String firebaseToken) {
        // The device id and the current user are read from AppUtils on the calling thread, before
        // the Observable exists. getCurrentUser is dereferenced at once, so a current user must
        // exist when this method is called.
        String deviceId = AppUtils.getDeviceId(context);
        String objectId = AppUtils.getCurrentUser(context).getObjectId();

        String endPoint = endPoint("/devices/register");
        RxANRequest.PostRequestBuilder mReq = RxAndroidNetworking.post(endPoint);

        VelvitroPostParamMap map = new VelvitroPostParamMap();
        map.add("object_id", objectId);
        map.add("token", firebaseToken);
        // device_id is left out when AppUtils returns null, while object_id and token are always
        // added.
        map.addIfNotNull("device_id", deviceId);

        mReq.addBodyParameter(map);

        RxANRequest build = mReq.build();
        Observable<RegisterDeviceResult> result = build
                .getParseObservable(new TypeToken<RegisterDeviceResult>() {
                })
                .subscribeOn(Schedulers.io());
        return result;
    }

    @Override
    public Observable<APIResult> unregisterNotification(Context context) {
        String deviceId = AppUtils.getDeviceId(context);
        String endPoint = endPoint("/devices/unregister");
        RxANRequest.PostRequestBuilder mReq = RxAndroidNetworking.post(endPoint);

        VelvitroPostParamMap map = new VelvitroPostParamMap();
        // Only the device id names what to unregister; no user id is sent with it.
        map.add("device_id", deviceId);
        mReq.addBodyParameter(map);

        RxANRequest build = mReq.build();
        Observable<APIResult> result = build
                .getParseObservable(new TypeToken<APIResult>() {
                })
                .subscribeOn(Schedulers.io());
        return result;
    }

    @Override
    public Observable<APIResult> reportNudity(String objectId, String teeId) {
        String endPoint = endPoint("/report/nudity");
        RxANRequest.PostRequestBuilder mReq = RxAndroidNetworking.post(endPoint);

        VelvitroPostParamMap map = new VelvitroPostParamMap();
        map.add("object_id", objectId);
        // The report names the tee and the reporting user's id, and the reply is the base
        // APIResult.
        map.add("tee_id", teeId);
        mReq.addBodyParameter(map);

        RxANRequest build = mReq.build();
        Observable<APIResult> result = build
                .getParseObservable(new TypeToken<APIResult>() {
                })
                .subscribeOn(Schedulers.io());
        return result;

    }


    @Override
    public Observable<CheckAssetsResult> checkAssetUpdate() {
        String endPoint = endPoint("/assets/update");
        RxANRequest.PostRequestBuilder mReq = RxAndroidNetworking.post(endPoint);

        VelvitroPostParamMap map = new VelvitroPostParamMap();
        // No fields beyond the standard ones: version, locale, country and country_code.
        mReq.addBodyParameter(map);

        RxANRequest build = mReq.build();
        Observable<CheckAssetsResult> result = build
                .getParseObservable(new TypeToken<CheckAssetsResult>() {
                })
                .subscribeOn(Schedulers.io());
        return result;

    }

    @Override
    public Observable<GetTeeDatasetAPIResult> getTeeDataset(String teeId, String userId) {
        String endPoint = endPoint("/designs/redataset");
        RxANRequest.PostRequestBuilder mReq = RxAndroidNetworking.post(endPoint);

        VelvitroPostParamMap map = new VelvitroPostParamMap();
        map.add("tee_id", teeId);
        map.add("user_id", userId);
        mReq.addBodyParameter(map);

        RxANRequest build = mReq.build();
        // Parsed by the GetTeeDatasetAPIResult serializer registered in init. Unlike the streams,
        // this reply is not filtered against the cloth table.
        Observable<GetTeeDatasetAPIResult> result = build
                .getParseObservable(new TypeToken<GetTeeDatasetAPIResult>() {
                })
                .subscribeOn(Schedulers.io());
        return result;
    }

    @Override
    public Observable<GetUserInfoAPIResult> getUserInfo(String objectId) {

        String endPoint = endPoint("/users/info");
        RxANRequest.PostRequestBuilder mReq = RxAndroidNetworking.post(endPoint);

        VelvitroPostParamMap map = new VelvitroPostParamMap();
        // Only the id of the user whose info is asked for is sent.
        map.add("object_id", objectId);
        mReq.addBodyParameter(map);

        RxANRequest build = mReq.build();
        Observable<GetUserInfoAPIResult> result = build
                .getParseObservable(new TypeToken<GetUserInfoAPIResult>() {
                })
                .subscribeOn(Schedulers.io());
        return result;

    }

    @Override
    public Observable<EditUserInfoResult> editUserInfo(String objectId,
                                                       String firstName, String lastName,
                                                       String password,
                                                       String profilePic,
                                                       String description,
                                                       String display_name, File profileImageFile) {
        String endPoint = endPoint("/users/edit");
        RxANRequest.MultiPartBuilder mReq = RxAndroidNetworking.upload(endPoint);

        VelvitroPostParamMap map = new VelvitroPostParamMap();
        // Every field, object_id included, is optional. A call that passes only description
        // therefore sends description plus the standard fields.
        map.addIfNotNull("object_id", objectId);
        map.addIfNotNull("first_name", firstName);
        map.addIfNotNull("last_name", lastName);
        map.addIfNotNull("password", password);
        map.addIfNotNull("profile_pic", profilePic);
        map.addIfNotNull("description", description);
        map.addIfNotNull("display_name", display_name);
        mReq.addMultipartParameter(map);


        // The request stays on the default client, as in signUp, and the image file is attached
        // only when it is given.
        if (profileImageFile != null) {
            mReq.addMultipartFile("profile_image", profileImageFile);
        }

        RxANRequest build = mReq.build();
        Observable<EditUserInfoResult> result = build
                .getParseObservable(new TypeToken<EditUserInfoResult>() {
                })
                .subscribeOn(Schedulers.io());
        return result;
    }

    @Override
    public Observable<APIResult> setTeePrivate(String objectId, boolean isPrivate) {

        String endPoint = endPoint("/designs/private");
        RxANRequest.PostRequestBuilder mReq = RxAndroidNetworking.post(endPoint);

        VelvitroPostParamMap map = new VelvitroPostParamMap();
        map.add("object_id", objectId);
        // objectId is sent under object_id next to the flag, which is "1" for private and "0"
        // otherwise.
        map.add("private", isPrivate ? "1" : "0");
        mReq.addBodyParameter(map);

        RxANRequest build = mReq.build();
        Observable<APIResult> result = build
                .getParseObservable(new TypeToken<APIResult>() {
                })
                .subscribeOn(Schedulers.io());
        return result;

    }

    @Override
    public Observable<GetTeeInfoAPIResult> getDesignInfo(String teeId, Set<String> selectedColorsKey) {

        String endPoint = endPoint("/designs/info");
        RxANRequest.PostRequestBuilder mReq = RxAndroidNetworking.post(endPoint);

        VelvitroPostParamMap map = new VelvitroPostParamMap();
        map.add("tee_id", teeId);
        // Colors are joined with commas as in the streams, so an empty set sends an empty string.
        map.add("color", TextUtils.join(",", selectedColorsKey));
        mReq.addBodyParameter(map);

        RxANRequest build = mReq.build();
        Observable<GetTeeInfoAPIResult> result = build
                .getParseObservable(new TypeToken<GetTeeInfoAPIResult>() {
                })
                .subscribeOn(Schedulers.io());
        return result;

    }
    //endregion =====================================================================================

    @SuppressWarnings("serial")
    public static class VelvitroPostParamMap extends HashMap<String, String> {

        /**
         * Seeds the four standard fields first, so any later add with one of those keys replaces
         * it; this is how addCartItem and getShoppingCart send their own country_code.
         */
        public VelvitroPostParamMap() {
            super();
            Map<String, String> standardMap = OkHttpVelvitroClient.getStandardParams();
            this.putAll(standardMap);
        }

        /**
         * Puts the value as given, null included, and returns this map so calls can be chained.
         */
        public VelvitroPostParamMap add(String key, String value) {
            this.put(key, value);
            return this;
        }

        public VelvitroPostParamMap addInt(String key, int value) {
            // Writes the number as base-10 text, so 20 gives "20" and -1 gives "-1".
            this.put(key, Integer.toString(value));
            return this;
        }

        public VelvitroPostParamMap addIfNotNull(String key, String value) {
            // On null the map is left as it was, so the key stays absent, or keeps any earlier
            // value, instead of getting a null entry.
            if (value != null) {
                add(key, value);
            }
            return this;
        }

        public VelvitroPostParamMap addAll(Map<String, String> map) {
            // Copies every entry of the argument over this map, so on a shared key the argument's
            // value wins.
            this.putAll(map);
            return this;
        }
    }
}
