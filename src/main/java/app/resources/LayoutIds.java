/*
 * Collects layout identifiers as public static int fields that other classes read directly, as
 * RequestListAdapter does with layoutIdH1 when inflating each row. The first block assigns raw
 * integer literals named by a letter plus a suffix, and the last block copies values from the
 * generated R.layout class by resource name. Nothing here computes or checks these values, so a
 * caller gets whatever the field holds at the moment it is read.
 */
package app.resources;

import com.torletec.R;

/**
 * Declared abstract and holding only static fields, so it serves as a namespace; the fields are
 * not final, which means they are not compile-time constants, cannot be used as switch case
 * labels, and can be reassigned by any code at runtime, changing what every later reader sees.
 */
public abstract class LayoutIds {
    /**
     * These literals are fixed in the source and do not follow any change to R; sorted by value
     * they run La to Lz, then A to Z, then La0 to Lz0, A0 to Z0, La1 to Lz1, A1 to Z1 and finally
     * La2 to Lf2, so Lz = 2131361842 is directly followed by A = 2131361843.
     */
    public static int layoutIdA = 2131361843;
    public static int layoutIdA0 = 2131361909;
    public static int layoutIdA1 = 2131361973;
    public static int layoutIdB = 2131361844;
    public static int layoutIdB0 = 2131361910;
    public static int layoutIdB1 = 2131361974;
    public static int layoutIdC = 2131361845;
    public static int layoutIdC0 = 2131361911;
    public static int layoutIdC1 = 2131361975;
    public static int layoutIdD = 2131361846;
    public static int layoutIdD0 = 2131361912;
    public static int layoutIdD1 = 2131361976;
    public static int layoutIdE = 2131361847;
    public static int layoutIdE0 = 2131361913;
    public static int layoutIdE1 = 2131361977;
    public static int layoutIdF = 2131361848;
    public static int layoutIdF0 = 2131361914;
    public static int layoutIdF1 = 2131361978;
    public static int layoutIdG = 2131361849;
    public static int layoutIdG0 = 2131361915;
    public static int layoutIdG1 = 2131361979;
    public static int layoutIdH = 2131361850;
    public static int layoutIdH0 = 2131361916;
    /**
     * The values are not gapless: G1 is 2131361979 but H1 is 2131361981, so an id can never be
     * derived from a neighbour by adding one; this is the row layout RequestListAdapter inflates.
     */
    public static int layoutIdH1 = 2131361981;
    public static int layoutIdI = 2131361851;
    public static int layoutIdI0 = 2131361917;
    public static int layoutIdI1 = 2131361982;
    public static int layoutIdJ = 2131361852;
    public static int layoutIdJ0 = 2131361918;
    public static int layoutIdJ1 = 2131361983;
    public static int layoutIdK = 2131361853;
    public static int layoutIdK0 = 2131361919;
    public static int layoutIdK1 = 2131361984;
    public static int layoutIdL = 2131361854;
    public static int layoutIdL0 = 2131361920;
    public static int layoutIdL1 = 2131361985;
    public static int layoutIdM = 2131361855;
    public static int layoutIdM0 = 2131361921;
    public static int layoutIdM1 = 2131361986;
    public static int layoutIdN = 2131361856;
    public static int layoutIdN0 = 2131361922;
    public static int layoutIdN1 = 2131361987;
    /**
     * Another gap: N is 2131361856 and O is 2131361858, and no field holds 2131361857.
     */
    public static int layoutIdO = 2131361858;
    public static int layoutIdO0 = 2131361923;
    public static int layoutIdO1 = 2131361988;
    public static int layoutIdP = 2131361859;
    public static int layoutIdP0 = 2131361924;
    public static int layoutIdP1 = 2131361989;
    public static int layoutIdQ = 2131361860;
    public static int layoutIdQ0 = 2131361925;
    public static int layoutIdQ1 = 2131361990;
    public static int layoutIdR = 2131361861;
    public static int layoutIdR0 = 2131361926;
    public static int layoutIdR1 = 2131361991;
    public static int layoutIdS = 2131361862;
    public static int layoutIdS0 = 2131361927;
    public static int layoutIdS1 = 2131361992;
    public static int layoutIdT = 2131361863;
    public static int layoutIdT0 = 2131361928;
    public static int layoutIdT1 = 2131361993;
    public static int layoutIdU = 2131361864;
    public static int layoutIdU0 = 2131361929;
    public static int layoutIdU1 = 2131361994;
    public static int layoutIdV = 2131361865;
    public static int layoutIdV0 = 2131361930;
    public static int layoutIdV1 = 2131361995;
    public static int layoutIdW = 2131361866;
    public static int layoutIdW0 = 2131361931;
    public static int layoutIdW1 = 2131361996;
    public static int layoutIdX = 2131361867;
    public static int layoutIdX0 = 2131361932;
    public static int layoutIdX1 = 2131361997;
    public static int layoutIdY = 2131361868;
    public static int layoutIdY0 = 2131361933;
    public static int layoutIdY1 = 2131361998;
    public static int layoutIdZ = 2131361869;
    public static int layoutIdZ0 = 2131361934;
    public static int layoutIdZ1 = 2131361999;
    /**
     * The groups La to Lf have four fields, with no suffix and with 0, 1 and 2, while every other
     * group has three; La2 = 2131362000 follows Z1 = 2131361999.
     */
    public static int layoutIdLa = 2131361817;
    public static int layoutIdLa0 = 2131361870;
    public static int layoutIdLa1 = 2131361935;
    public static int layoutIdLa2 = 2131362000;
    public static int layoutIdLb = 2131361818;
    public static int layoutIdLb0 = 2131361871;
    public static int layoutIdLb1 = 2131361936;
    public static int layoutIdLb2 = 2131362001;
    public static int layoutIdLc = 2131361819;
    public static int layoutIdLc0 = 2131361872;
    public static int layoutIdLc1 = 2131361937;
    public static int layoutIdLc2 = 2131362002;
    public static int layoutIdLd = 2131361820;
    public static int layoutIdLd0 = 2131361873;
    public static int layoutIdLd1 = 2131361938;
    public static int layoutIdLd2 = 2131362003;
    public static int layoutIdLe = 2131361821;
    public static int layoutIdLe0 = 2131361874;
    public static int layoutIdLe1 = 2131361939;
    public static int layoutIdLe2 = 2131362004;
    public static int layoutIdLf = 2131361822;
    public static int layoutIdLf0 = 2131361875;
    public static int layoutIdLf1 = 2131361940;
    public static int layoutIdLf2 = 2131362005;
    /**
     * From Lg onward the groups stop at suffix 1, and Lh1 = 2131361943 skips one value after Lg1 =
     * 2131361941.
     */
    public static int layoutIdLg = 2131361823;
    public static int layoutIdLg0 = 2131361876;
    public static int layoutIdLg1 = 2131361941;
    public static int layoutIdLh = 2131361824;
    public static int layoutIdLh0 = 2131361877;
    public static int layoutIdLh1 = 2131361943;
    public static int layoutIdLi = 2131361825;
    public static int layoutIdLi0 = 2131361878;
    public static int layoutIdLi1 = 2131361944;
    public static int layoutIdLj = 2131361826;
    public static int layoutIdLj0 = 2131361879;
    public static int layoutIdLj1 = 2131361945;
    public static int layoutIdLk = 2131361827;
    /**
     * Lk0 = 2131361881 leaves out 2131361880 after Lj0 = 2131361879, and Lk1 = 2131361954 is nine
     * above Lj1 = 2131361945.
     */
    public static int layoutIdLk0 = 2131361881;
    public static int layoutIdLk1 = 2131361954;
    public static int layoutIdLl = 2131361828;
    public static int layoutIdLl0 = 2131361882;
    public static int layoutIdLl1 = 2131361955;
    public static int layoutIdLm = 2131361829;
    public static int layoutIdLm0 = 2131361883;
    public static int layoutIdLm1 = 2131361956;
    public static int layoutIdLn = 2131361830;
    public static int layoutIdLn0 = 2131361884;
    public static int layoutIdLn1 = 2131361957;
    public static int layoutIdLo = 2131361831;
    public static int layoutIdLo0 = 2131361885;
    public static int layoutIdLo1 = 2131361958;
    public static int layoutIdLp = 2131361832;
    public static int layoutIdLp0 = 2131361886;
    public static int layoutIdLp1 = 2131361959;
    public static int layoutIdLq = 2131361833;
    /**
     * Lq0 = 2131361899 is thirteen above Lp0 = 2131361886, the largest step in the 0 column.
     */
    public static int layoutIdLq0 = 2131361899;
    public static int layoutIdLq1 = 2131361960;
    public static int layoutIdLr = 2131361834;
    public static int layoutIdLr0 = 2131361900;
    public static int layoutIdLr1 = 2131361961;
    public static int layoutIdLs = 2131361835;
    public static int layoutIdLs0 = 2131361901;
    public static int layoutIdLs1 = 2131361962;
    public static int layoutIdLt = 2131361836;
    public static int layoutIdLt0 = 2131361902;
    public static int layoutIdLt1 = 2131361963;
    public static int layoutIdLu = 2131361837;
    public static int layoutIdLu0 = 2131361903;
    public static int layoutIdLu1 = 2131361964;
    public static int layoutIdLv = 2131361838;
    public static int layoutIdLv0 = 2131361904;
    public static int layoutIdLv1 = 2131361965;
    public static int layoutIdLw = 2131361839;
    public static int layoutIdLw0 = 2131361905;
    public static int layoutIdLw1 = 2131361966;
    public static int layoutIdLx = 2131361840;
    public static int layoutIdLx0 = 2131361906;
    public static int layoutIdLx1 = 2131361967;
    public static int layoutIdLy = 2131361841;
    public static int layoutIdLy0 = 2131361907;
    /**
     * Ly1 = 2131361971 sits four above Lx1 = 2131361967.
     */
    public static int layoutIdLy1 = 2131361971;
    public static int layoutIdLz = 2131361842;
    public static int layoutIdLz0 = 2131361908;
    public static int layoutIdLz1 = 2131361972;
    /**
     * From here on each field is read from R.layout by resource name instead of written as a
     * number, so it takes whatever value the build assigns to that name; most field names are
     * camel-case forms of the resource names, but layout_kitsbuygoods, maketaxpayment1,
     * rtgsefttransfer and viewalerts keep the resource spelling.
     */
    public static int approveWithdrawLayout = R.layout.approve_withdraw_layout;
    public static int balanceQuery = R.layout.balance_query;
    public static int blockMyService = R.layout.block_my_service;
    public static int branchLocatorLayout = R.layout.branch_locator_layout;
    public static int creditCardSummary = R.layout.credit_card_summary;
    public static int depositStatus = R.layout.deposit_status;
    public static int disableThird = R.layout.disable_third;
    public static int fdSummary = R.layout.fd_summary;
    public static int forgotQuickAccess = R.layout.forgot_quick_access;
    public static int fragmentDebitClearing = R.layout.fragment_debit_clearing;
    public static int fragmentMenu = R.layout.fragment_menu;
    public static int kitsPayToAccount = R.layout.kits_pay_to_account;
    public static int layout_kitsbuygoods = R.layout.layout_kitsbuygoods;
    public static int maketaxpayment1 = R.layout.maketaxpayment1;
    public static int menuRowLayout = R.layout.menu_row_layout;
    public static int miniStatement = R.layout.mini_statement;
    public static int miniStatementLayout = R.layout.mini_statement_layout;
    public static int openNewDeposit = R.layout.open_new_deposit;
    public static int otherMenuLayout = R.layout.other_menu_layout;
    public static int rateList = R.layout.rate_list;
    public static int requestStatusLayout = R.layout.request_status_layout;
    public static int rowAccount = R.layout.row_account;
    public static int rowCheque = R.layout.row_cheque;
    public static int rowMenu = R.layout.row_menu;
    public static int rowRequest = R.layout.row_request;
    public static int rowTransaction = R.layout.row_transaction;
    public static int rowTransfer = R.layout.row_transfer;
    public static int rtgsefttransfer = R.layout.rtgsefttransfer;
    public static int schoolFeeCollection = R.layout.school_fee_collection;
    public static int stopPayReversal = R.layout.stop_pay_reversal;
    public static int swiftPassing = R.layout.swift_passing;
    public static int tigoService = R.layout.tigo_service;
    public static int transactionStatement = R.layout.transaction_statement;
    public static int viewalerts = R.layout.viewalerts;
    public static int viewTransactions = R.layout.view_transactions;
    public static int walletTransfer = R.layout.wallet_transfer;
}
