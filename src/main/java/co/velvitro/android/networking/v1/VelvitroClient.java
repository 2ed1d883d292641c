/*
 * Declares the client-side contract for the v1 API, where each call except setDaoSession returns
 * an rx Observable typed to its own result class. Most identifiers are plain Strings passed by
 * position, so many neighbouring arguments share a type and a swap still compiles. Several calls
 * share result types: login, signUp and socialLogin all yield UserAuthResult, and the three stream
 * calls yield TeeStreamResult. Calls typed to the base APIResult give callers only the success
 * state, error code and message.
 */
package co.velvitro.android.networking.v1;

import android.content.Context;

import co.velvitro.android.greendao.DaoSession;
import co.velvitro.android.model.DeliveryInfo;
import co.velvitro.android.model.SocialObject;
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

import java.io.File;
import java.util.Set;

import rx.Observable;

/**
 * Contract for the v1 API. Every call returns an Observable of an APIResult subtype, so each can
 * be consumed by a VelvitroApiObserver, which checks isSuccess and the error code.
 */
public interface VelvitroClient {

    /**
     * The only member that returns nothing and builds no request; it hands the implementation a
     * DaoSession.
     */
    void setDaoSession(DaoSession daoSession);

    /**
     * Three Strings in order username, password, appsFlyerId.
     */
    Observable<UserAuthResult> login(final String username, final String password, final String appsFlyerId);

    /**
     * Nine arguments; profilePic is a String and profileImage a File, description comes before
     * display_name, and the SocialObject and appsFlyerId come last.
     */
    Observable<UserAuthResult> signUp(final  String username, final  String password, final  String email, final  String profilePic, final File profileImage, final String description, final String display_name, final SocialObject socialConnectObject, final String appsFlyerId);

    /**
     * Typed to the base APIResult, so the caller learns only success, error code and message.
     */
    Observable<APIResult> requestPassword(final  String email);

    /**
     * The canvas file comes before the small file; both are File, so swapping them compiles.
     */
    Observable<SendDesignAPIResult> sendTeeDesign(TeeDesignAttr teeDesignAttr, File canvasImageFile, File smallImageFile);
    /**
     * teeId comes before userId.
     */
    Observable<GetTeeDatasetAPIResult> getTeeDataset(final String teeId, final String userId);
    /**
     * Three Strings in order objectId, teeId, currencyName.
     */
    Observable<GetTeePriceResult> getTeePrice(final String objectId, final String teeId, final String currencyName);

    /**
     * Takes the object id plus a TeeDetailAttr holding the detail fields.
     */
    Observable<SendDesignDetailAPIResult> sendTeeDesignDetail(String objectId, TeeDetailAttr detailAttr);

    /**
     * All three stream methods take the page before the page size. Both are int, so a swap
     * compiles silently.
     */
    Observable<TeeStreamResult> teeStream(final int currentTeeStreamPage, final int teesPerPage, final boolean isLogin, final Set<String> selectedColors);
    /**
     * Same paging arguments as teeStream, with a targetObjectId String in place of the isLogin
     * boolean.
     */
    Observable<TeeStreamResult> userFeed(final int currentTeeStreamPage, final int teesPerPage, final String targetObjectId, final Set<String> selectedColors);
    /**
     * Same paging arguments again, with the search keyword in the third slot.
     */
    Observable<TeeStreamResult> keywordTeeStream(final int currentTeeStreamPage, final int teesPerPage, final String keyword, final Set<String> selectedColors);

    /**
     * Keyed by a single user id.
     */
    Observable<GetUserInfoAPIResult> getUserInfo(final String userId);

    /**
     * Seven Strings come before the File, and objectId comes first. Keep the order exact when
     * calling.
     */
    Observable<EditUserInfoResult> editUserInfo(final  String objectId, final  String firstName, final  String lastName, final  String password, final  String profilePic, final  String description, final String display_name, final File profileImageFile);

    /**
     * All four like calls take userId first and designId second.
     */
    Observable<LikeListAPIResult> likeList(final String userId, final String designId);
    Observable<LikeStatusAPIResult> likeStatus(final String userId, final String designId);
    /**
     * likeTee and unlikeTee return only the base APIResult.
     */
    Observable<APIResult> likeTee(final String userId, final String designId);
    Observable<APIResult> unlikeTee(final String userId, final String designId);

    /**
     * The second argument is followingId here, while getFollowingList takes followerId in the same
     * slot.
     */
    Observable<FollowerListAPIResult> getFollowerList(final String userId, final String followingId);
    Observable<FollowingListAPIResult> getFollowingList(final String userId, final String followerId);
    /**
     * userId first, followingId second, matching getFollowerList.
     */
    Observable<FollowStatusAPIResult> followStatus(final String userId, final String followingId);

    /**
     * Page and teesPerPage come last here, after the two boolean flags and selectedColorsKey.
     */
    Observable<GetUserDesignAPIResult> getUserDesign(final String objectId, final String targetObjectId, final boolean isPrivate, final boolean isLike, final Set<String> selectedColorsKey, final int page, final int teesPerPage);
    /**
     * One call covers both directions, chosen by the follow flag, which comes before the two user
     * ids.
     */
    Observable<APIResult> changeFollowUserStatus(final boolean follow,  final String userId,  final String targetUserId);

    /**
     * Takes the tee id and a set of colour keys, like the stream calls.
     */
    Observable<GetTeeInfoAPIResult> getDesignInfo(final String teeId, final Set<String> selectedColorsKey);
    /**
     * objectId comes before teeId.
     */
    Observable<APIResult> reportNudity(final String objectId, final String teeId);
    /**
     * connectSocial and disconnectSocial share the same shape: object id plus a SocialObject.
     */
    Observable<APIResult> connectSocial(final String objectId, final SocialObject socialConnect);
    Observable<APIResult> disconnectSocial(final String objectId, final SocialObject socialObject);
    /**
     * Takes only the SocialObject and returns the same result type as login.
     */
    Observable<UserAuthResult> socialLogin(final SocialObject snsInfo);

    /**
     * getCreditCards and deleteCreditCard are keyed by customerId, while addCreditCard takes a
     * userId and a token.
     */
    Observable<GetStripeCardsResult> getCreditCards(final String customerId);
    Observable<APIResult> deleteCreditCard(final String customerId, final String cardId);
    Observable<AddCreditCardResult> addCreditCard(String userId, String token);
    /**
     * Takes a CreditCardAttr, whose getParams builds the request fields.
     */
    Observable<StripeCheckoutResult> creditCardCheckout(final CreditCardAttr creditCardAttr);
    /**
     * Three Strings in order userId, dliveryID, shoppingID.
     */
    Observable<FreeCheckoutResult> freeCheckout(String userId, String dliveryID, String shoppingID);

    Observable<APIResult> addAddress(final String userID, final DeliveryInfo deliveryInfo);

    /**
     * Takes no arguments.
     */
    Observable<CheckAssetsResult> checkAssetUpdate();

    /**
     * Four Strings in order userID, currency, countryCode, couponCode.
     */
    Observable<CartListResult> getShoppingCart(final String userID, final String currency, final String countryCode, final String couponCode);
    Observable<CartItemsCountResult> cartItemCount(final String userID);
    /**
     * priceId and quantity are ints passed positionally between the tee id and the country code.
     */
    Observable<AddCartItemResult> addCartItem(String objectId, String teeId, int priceId, int quantity, String countryCode, String currencyName);
    /**
     * objectId comes before itemId.
     */
    Observable<RemoveCartItemResult> removeCartItem(String objectId, String itemId);
    /**
     * shippingId is an int and couponCode follows it.
     */
    Observable<ChangeShippingTypeResult> changeShippingType(String objectId, int shippingId, String couponCode);
    Observable<APIResult> deleteTee(final String objectId, final String teeId);
    /**
     * Takes the object id and the flag only, with no tee id.
     */
    Observable<APIResult> setTeePrivate(final String objectId, final boolean isPrivate);
    Observable<SearchUserAPIResult> searchUser(final String objectId, final String username);
    Observable<SuggestedUserAPIResult> suggestedUser(final String userID);
    /**
     * Uploads a File for the given object id and tee id.
     */
    Observable<SendOriginalImageAPIResult> sendOriginalPickedImage(final String objectId, final String teeId, final File sourceImageFile);

    /**
     * registerNotification takes a Context and a token, while unregisterNotification takes only
     * the Context.
     */
    Observable<RegisterDeviceResult> registerNotification(Context context, String firebaseToken);
    Observable<APIResult> unregisterNotification(Context context);
}
