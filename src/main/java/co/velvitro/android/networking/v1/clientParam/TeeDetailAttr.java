/*
 * Plain holder of a tee's detail fields; enable_sell and enable_redesign are ints, not booleans.
 */
package co.velvitro.android.networking.v1.clientParam;

public class TeeDetailAttr {

    public String tee_id;
    public String email;
    public String phone;
    public String last_name;
    public String detail;
    public String first_name;
    public int enable_sell;
    public int enable_redesign;
}
