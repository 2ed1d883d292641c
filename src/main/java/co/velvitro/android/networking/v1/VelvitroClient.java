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

    void setDaoSession(DaoSession daoSession);

    Observable<UserAuthResult> login(final String email, final String password, final String deviceToken);

    /**
     * Nine positional parameters, mostly Strings in a row. Swapping two of them still compiles.
     */
    Observable<UserAuthResult> signUp(final  String firstName, final  String lastName, final  String email, final  String password, final File imageFile, final String IDFA, final String fbId, final SocialObject jsonObject, final String deviceToken);

    Observable<APIResult> requestPassword(final  String email);

    Observable<SendDesignAPIResult> sendTeeDesign(TeeDesignAttr teeDesignAttr, File imageFile, File maskFile);
    Observable<GetTeeDatasetAPIResult> getTeeDataset(final String date, final String currency);
    Observable<GetTeePriceResult> getTeePrice(final String currency, final String countryCode, final String couponCode);

    Observable<SendDesignDetailAPIResult> sendTeeDesignDetail(String designID, TeeDetailAttr teeDetailAttr);

    /**
     * Argument order differs between the stream methods: teeStream takes page before limit, while
     * userFeed and keywordTeeStream take limit before page. Both are int, so a swap compiles
     * silently.
     */
    Observable<TeeStreamResult> teeStream(final int page, final int limit, final boolean isExplore, final Set<String> additional_fields);
    /**
     * Limit comes first here, unlike teeStream.
     */
    Observable<TeeStreamResult> userFeed(final int limit, final int page, final String designId, final Set<String> additionalFields);
    Observable<TeeStreamResult> keywordTeeStream(final int limit, final int page, final String keyword, final Set<String> additional_fields);

    Observable<GetUserInfoAPIResult> getUserInfo(final String userId);

    /**
     * Seven Strings come before the File, and userId sits between bio and gender. Keep the order
     * exact when calling.
     */
    Observable<EditUserInfoResult> editUserInfo(final  String firstName, final  String lastName, final  String email, final  String phone, final  String bio, final  String userId, final String gender, final File avatarFile);

    Observable<LikeListAPIResult> likeList(final String userId, final String designId);
    Observable<LikeStatusAPIResult> likeStatus(final String userId, final String designId);
    Observable<APIResult> likeTee(final String userId, final String designId);
    Observable<APIResult> unlikeTee(final String userId, final String designId);

    Observable<FollowerListAPIResult> getFollowerList(final String userId, final String followingId);
    Observable<FollowingListAPIResult> getFollowingList(final String userId, final String followerId);
    Observable<FollowStatusAPIResult> followStatus(final String userId, final String followingId);

    /**
     * Limit and page come last here, after the two boolean flags and additionalFields.
     */
    Observable<GetUserDesignAPIResult> getUserDesign(final String userId, final String lastDesignID, final boolean getDisable, final boolean getPrivate, final Set<String> additionalFields, final int limit, final int page);
    /**
     * One method covers both directions. The boolean comes first, ahead of the two user ids.
     */
    Observable<APIResult> changeFollowUserStatus(final boolean follow,  final String userId,  final String targetUserId);

    Observable<GetTeeInfoAPIResult> getDesignInfo(final String designId, final Set<String> additionalFields);
    Observable<APIResult> reportNudity(final String designId, final String accessToken);
    Observable<APIResult> connectSocial(final String fbId, final SocialObject jsonObject);
    Observable<APIResult> disconnectSocial(final String fbId, final SocialObject jsonObject);
    Observable<UserAuthResult> socialLogin(final SocialObject snsInfo);

    Observable<GetStripeCardsResult> getCreditCards(final String customerId);
    Observable<APIResult> deleteCreditCard(final String customerId, final String cardId);
    Observable<AddCreditCardResult> addCreditCard(String userId, String token);
    Observable<StripeCheckoutResult> creditCardCheckout(final CreditCardAttr creditCardAttr);
    /**
     * Takes plain ids, whereas creditCardCheckout takes a CreditCardAttr.
     */
    Observable<FreeCheckoutResult> freeCheckout(String userId, String dliveryID, String shoppingID);

    Observable<APIResult> addAddress(final String userID, final DeliveryInfo deliveryInfo);

    Observable<CheckAssetsResult> checkAssetUpdate();

    Observable<CartListResult> getShoppingCart(final String userID, final String currency, final String countryCode, final String couponCode);
    Observable<CartItemsCountResult> cartItemCount(final String userID);
    /**
     * Bust and shaped_artwork are ints passed positionally between the tee id and the media id.
     */
    Observable<AddCartItemResult> addCartItem(String designID, String teeID, int bust, int shaped_artwork, String ig_media_id, String teeSelectedSize);
    Observable<RemoveCartItemResult> removeCartItem(String teeID, String shopingID);
    /**
     * ShippingType is an int and country follows it.
     */
    Observable<ChangeShippingTypeResult> changeShippingType(String shopingID, int shippingType, String country);
    Observable<APIResult> deleteTee(final String ID, final String accessToken);
    Observable<APIResult> setTeePrivate(final String ID, final boolean status);
    Observable<SearchUserAPIResult> searchUser(final String query, final String cursor);
    Observable<SuggestedUserAPIResult> suggestedUser(final String userID);
    Observable<SendOriginalImageAPIResult> sendOriginalPickedImage(final String imageId, final String imageProvider, final File imageFile);

    /**
     * Both notification calls take a Context; only registration also takes the token.
     */
    Observable<RegisterDeviceResult> registerNotification(Context context, String apsToken);
    Observable<APIResult> unregisterNotification(Context context);
}
