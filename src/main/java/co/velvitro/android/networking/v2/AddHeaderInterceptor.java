package co.velvitro.android.networking.v2;

import co.velvitro.android.networking.v1.VelvitroParamInterceptor;

/**
 * The v2 API takes the same User-Agent and velvitro-appid headers as v1.
 */
public class AddHeaderInterceptor extends VelvitroParamInterceptor {
}
