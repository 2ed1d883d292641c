package co.velvitro.android.data.provider.util;

/**
 * Implemented by the Columns enums of the content tables.
 */
public interface ColumnMetadata {

}
