/*
 * Carries only a public array of TeeStreamKeyword entries, read and written directly.
 */
package co.velvitro.android.data.model;

import co.velvitro.android.greendao.TeeStreamKeyword;

public class TeeStreamResult {
    public TeeStreamKeyword[] keywords;
}
