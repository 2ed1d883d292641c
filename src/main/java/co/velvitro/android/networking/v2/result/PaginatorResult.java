/*
 * Holds the article list parsed from a paginated response.
 */
package co.velvitro.android.networking.v2.result;

import java.util.ArrayList;

public class PaginatorResult {

    public ArrayList<Article> results;
}
