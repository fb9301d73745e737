package app.resources;

/**
 * Every field is a mutable static int, so assigning one at runtime changes what later readers see.
 */
public abstract class ResourceIds2 {

    /**
     * Values here range from 2131558400 to 2131559246. Within each letter, the base field and its
     * numbered suffixes always grow: for A, 2131558479 < A0 2131558620 < ... < A6 2131559174.
     */
    public static int resourceIdA = 2131558479;
    public static int resourceIdA0 = 2131558620;
    public static int resourceIdA1 = 2131558729;
    public static int resourceIdA2 = 2131558842;
    public static int resourceIdA3 = 2131558940;
    public static int resourceIdA4 = 2131558999;
    public static int resourceIdA5 = 2131559061;
    public static int resourceIdA6 = 2131559174;

    /**
     * Across letters, each suffix column rises in the same alphabetical order. For example, the
     * base column goes A 2131558479, B 2131558480, C 2131558481, then jumps to D 2131558502.
     */
    public static int resourceIdB = 2131558480;
    public static int resourceIdB0 = 2131558624;
    public static int resourceIdB1 = 2131558730;
    public static int resourceIdB2 = 2131558844;
    public static int resourceIdB3 = 2131558941;
    public static int resourceIdB4 = 2131559000;
    public static int resourceIdB5 = 2131559062;
    public static int resourceIdB6 = 2131559175;

    public static int resourceIdC = 2131558481;
    public static int resourceIdC0 = 2131558625;
    public static int resourceIdC1 = 2131558731;
    public static int resourceIdC2 = 2131558845;
    public static int resourceIdC3 = 2131558942;
    public static int resourceIdC4 = 2131559001;
    public static int resourceIdC5 = 2131559073;
    public static int resourceIdC6 = 2131559176;

    /**
     * The gap between C and D in the base column is 21 (2131558481 to 2131558502), so the ids are
     * not spaced evenly and cannot be computed from an offset.
     */
    public static int resourceIdD = 2131558502;
    public static int resourceIdD0 = 2131558628;
    public static int resourceIdD1 = 2131558732;
    public static int resourceIdD2 = 2131558846;
    public static int resourceIdD3 = 2131558944;
    public static int resourceIdD4 = 2131559002;
    public static int resourceIdD5 = 2131559077;
    public static int resourceIdD6 = 2131559177;

    public static int resourceIdE = 2131558503;
    public static int resourceIdE0 = 2131558632;
    public static int resourceIdE1 = 2131558733;
    public static int resourceIdE2 = 2131558847;
    public static int resourceIdE3 = 2131558947;
    public static int resourceIdE4 = 2131559003;
    public static int resourceIdE5 = 2131559079;
    public static int resourceIdE6 = 2131559178;

    public static int resourceIdF = 2131558504;
    public static int resourceIdF0 = 2131558638;
    public static int resourceIdF1 = 2131558734;
    public static int resourceIdF2 = 2131558849;
    public static int resourceIdF3 = 2131558951;
    public static int resourceIdF4 = 2131559004;
    public static int resourceIdF5 = 2131559080;
    public static int resourceIdF6 = 2131559179;

    public static int resourceIdG = 2131558505;
    public static int resourceIdG0 = 2131558640;
    public static int resourceIdG1 = 2131558736;
    public static int resourceIdG2 = 2131558852;
    public static int resourceIdG3 = 2131558952;
    public static int resourceIdG4 = 2131559005;
    public static int resourceIdG5 = 2131559083;
    public static int resourceIdG6 = 2131559180;

    public static int resourceIdH = 2131558506;
    public static int resourceIdH0 = 2131558643;
    public static int resourceIdH1 = 2131558737;
    public static int resourceIdH2 = 2131558854;
    public static int resourceIdH3 = 2131558953;
    public static int resourceIdH4 = 2131559006;
    public static int resourceIdH5 = 2131559084;
    public static int resourceIdH6 = 2131559181;

    public static int resourceIdI = 2131558507;
    public static int resourceIdI0 = 2131558644;
    public static int resourceIdI1 = 2131558739;
    public static int resourceIdI2 = 2131558855;
    public static int resourceIdI3 = 2131558954;
    public static int resourceIdI4 = 2131559007;
    public static int resourceIdI5 = 2131559085;
    public static int resourceIdI6 = 2131559182;

    public static int resourceIdJ = 2131558508;
    public static int resourceIdJ0 = 2131558649;
    public static int resourceIdJ1 = 2131558743;
    public static int resourceIdJ2 = 2131558856;
    public static int resourceIdJ3 = 2131558955;
    public static int resourceIdJ4 = 2131559008;
    public static int resourceIdJ5 = 2131559086;
    public static int resourceIdJ6 = 2131559183;

    /**
     * K sits 5 above J in the base column (2131558508 to 2131558513); further gaps follow at M, N,
     * O, Q, W, X, Y and Z.
     */
    public static int resourceIdK = 2131558513;
    public static int resourceIdK0 = 2131558651;
    public static int resourceIdK1 = 2131558751;
    public static int resourceIdK2 = 2131558857;
    public static int resourceIdK3 = 2131558956;
    public static int resourceIdK4 = 2131559009;
    public static int resourceIdK5 = 2131559087;
    public static int resourceIdK6 = 2131559191;

    public static int resourceIdL = 2131558514;
    public static int resourceIdL0 = 2131558652;
    public static int resourceIdL1 = 2131558752;
    public static int resourceIdL2 = 2131558858;
    public static int resourceIdL3 = 2131558957;
    public static int resourceIdL4 = 2131559010;
    public static int resourceIdL5 = 2131559088;
    public static int resourceIdL6 = 2131559192;

    public static int resourceIdM = 2131558516;
    public static int resourceIdM0 = 2131558653;
    public static int resourceIdM1 = 2131558753;
    public static int resourceIdM2 = 2131558860;
    public static int resourceIdM3 = 2131558958;
    public static int resourceIdM4 = 2131559011;
    public static int resourceIdM5 = 2131559089;
    public static int resourceIdM6 = 2131559195;

    public static int resourceIdN = 2131558518;
    public static int resourceIdN0 = 2131558655;
    public static int resourceIdN1 = 2131558754;
    public static int resourceIdN2 = 2131558863;
    public static int resourceIdN3 = 2131558959;
    public static int resourceIdN4 = 2131559012;
    public static int resourceIdN5 = 2131559090;
    public static int resourceIdN6 = 2131559196;

    public static int resourceIdO = 2131558520;
    public static int resourceIdO0 = 2131558656;
    public static int resourceIdO1 = 2131558755;
    public static int resourceIdO2 = 2131558864;
    public static int resourceIdO3 = 2131558960;
    public static int resourceIdO4 = 2131559013;
    public static int resourceIdO5 = 2131559091;
    public static int resourceIdO6 = 2131559198;

    public static int resourceIdP = 2131558521;
    public static int resourceIdP0 = 2131558657;
    public static int resourceIdP1 = 2131558756;
    public static int resourceIdP2 = 2131558865;
    public static int resourceIdP3 = 2131558961;
    public static int resourceIdP4 = 2131559014;
    public static int resourceIdP5 = 2131559092;
    public static int resourceIdP6 = 2131559200;

    public static int resourceIdQ = 2131558524;
    public static int resourceIdQ0 = 2131558662;
    public static int resourceIdQ1 = 2131558757;
    public static int resourceIdQ2 = 2131558866;
    public static int resourceIdQ3 = 2131558962;
    public static int resourceIdQ4 = 2131559015;
    public static int resourceIdQ5 = 2131559094;
    public static int resourceIdQ6 = 2131559202;

    public static int resourceIdR = 2131558525;
    public static int resourceIdR0 = 2131558665;
    public static int resourceIdR1 = 2131558763;
    public static int resourceIdR2 = 2131558867;
    public static int resourceIdR3 = 2131558963;
    public static int resourceIdR4 = 2131559016;
    public static int resourceIdR5 = 2131559098;
    public static int resourceIdR6 = 2131559203;

    public static int resourceIdS = 2131558526;
    public static int resourceIdS0 = 2131558667;
    public static int resourceIdS1 = 2131558771;
    public static int resourceIdS2 = 2131558868;
    public static int resourceIdS3 = 2131558964;
    public static int resourceIdS4 = 2131559017;
    public static int resourceIdS5 = 2131559099;
    public static int resourceIdS6 = 2131559204;

    public static int resourceIdT = 2131558527;
    public static int resourceIdT0 = 2131558668;
    public static int resourceIdT1 = 2131558772;
    public static int resourceIdT2 = 2131558869;
    public static int resourceIdT3 = 2131558965;
    public static int resourceIdT4 = 2131559018;
    public static int resourceIdT5 = 2131559100;
    public static int resourceIdT6 = 2131559205;

    public static int resourceIdU = 2131558528;
    public static int resourceIdU0 = 2131558669;
    public static int resourceIdU1 = 2131558776;
    public static int resourceIdU2 = 2131558871;
    public static int resourceIdU3 = 2131558966;
    public static int resourceIdU4 = 2131559019;
    public static int resourceIdU5 = 2131559102;
    public static int resourceIdU6 = 2131559207;

    public static int resourceIdV = 2131558529;
    public static int resourceIdV0 = 2131558670;
    public static int resourceIdV1 = 2131558777;
    public static int resourceIdV2 = 2131558872;
    public static int resourceIdV3 = 2131558967;
    public static int resourceIdV4 = 2131559020;
    public static int resourceIdV5 = 2131559104;
    public static int resourceIdV6 = 2131559208;

    public static int resourceIdW = 2131558531;
    public static int resourceIdW0 = 2131558671;
    public static int resourceIdW1 = 2131558778;
    public static int resourceIdW2 = 2131558873;
    public static int resourceIdW3 = 2131558968;
    public static int resourceIdW4 = 2131559021;
    public static int resourceIdW5 = 2131559105;
    public static int resourceIdW6 = 2131559209;

    public static int resourceIdX = 2131558535;
    public static int resourceIdX0 = 2131558674;
    public static int resourceIdX1 = 2131558779;
    public static int resourceIdX2 = 2131558875;
    public static int resourceIdX3 = 2131558969;
    public static int resourceIdX4 = 2131559022;
    public static int resourceIdX5 = 2131559107;
    public static int resourceIdX6 = 2131559210;

    public static int resourceIdY = 2131558538;
    public static int resourceIdY0 = 2131558676;
    public static int resourceIdY1 = 2131558784;
    public static int resourceIdY2 = 2131558877;
    public static int resourceIdY3 = 2131558970;
    public static int resourceIdY4 = 2131559023;
    public static int resourceIdY5 = 2131559108;
    public static int resourceIdY6 = 2131559211;

    public static int resourceIdZ = 2131558543;
    public static int resourceIdZ0 = 2131558677;
    public static int resourceIdZ1 = 2131558789;
    public static int resourceIdZ2 = 2131558879;
    public static int resourceIdZ3 = 2131558971;
    public static int resourceIdZ4 = 2131559024;
    public static int resourceIdZ5 = 2131559109;
    public static int resourceIdZ6 = 2131559212;

    /**
     * The "L" prefixed letters start at 2131558400, which is below every single-letter field, and
     * they rise unevenly through Lz at 2131558478, just under A.
     */
    public static int resourceIdLa = 2131558400;
    public static int resourceIdLa0 = 2131558544;
    public static int resourceIdLa1 = 2131558678;
    public static int resourceIdLa2 = 2131558790;
    public static int resourceIdLa3 = 2131558883;
    public static int resourceIdLa4 = 2131558972;
    public static int resourceIdLa5 = 2131559025;
    public static int resourceIdLa6 = 2131559111;
    /**
     * Only La through Li have a "7" suffixed field; Lj through Lz stop at "6", so code cannot loop
     * to suffix 7 for every letter.
     */
    public static int resourceIdLa7 = 2131559230;

    public static int resourceIdLb = 2131558406;
    public static int resourceIdLb0 = 2131558545;
    public static int resourceIdLb1 = 2131558679;
    public static int resourceIdLb2 = 2131558793;
    public static int resourceIdLb3 = 2131558884;
    public static int resourceIdLb4 = 2131558973;
    public static int resourceIdLb5 = 2131559026;
    public static int resourceIdLb6 = 2131559112;
    public static int resourceIdLb7 = 2131559232;

    public static int resourceIdLc = 2131558407;
    public static int resourceIdLc0 = 2131558546;
    public static int resourceIdLc1 = 2131558681;
    public static int resourceIdLc2 = 2131558794;
    public static int resourceIdLc3 = 2131558885;
    public static int resourceIdLc4 = 2131558974;
    public static int resourceIdLc5 = 2131559027;
    public static int resourceIdLc6 = 2131559115;
    public static int resourceIdLc7 = 2131559233;

    public static int resourceIdLd = 2131558411;
    public static int resourceIdLd0 = 2131558547;
    public static int resourceIdLd1 = 2131558688;
    public static int resourceIdLd2 = 2131558797;
    public static int resourceIdLd3 = 2131558887;
    public static int resourceIdLd4 = 2131558975;
    public static int resourceIdLd5 = 2131559028;
    public static int resourceIdLd6 = 2131559119;
    public static int resourceIdLd7 = 2131559235;

    public static int resourceIdLe = 2131558412;
    public static int resourceIdLe0 = 2131558548;
    public static int resourceIdLe1 = 2131558691;
    public static int resourceIdLe2 = 2131558798;
    public static int resourceIdLe3 = 2131558888;
    public static int resourceIdLe4 = 2131558976;
    public static int resourceIdLe5 = 2131559029;
    public static int resourceIdLe6 = 2131559130;
    public static int resourceIdLe7 = 2131559236;

    public static int resourceIdLf = 2131558414;
    public static int resourceIdLf0 = 2131558549;
    public static int resourceIdLf1 = 2131558692;
    public static int resourceIdLf2 = 2131558801;
    public static int resourceIdLf3 = 2131558890;
    public static int resourceIdLf4 = 2131558977;
    public static int resourceIdLf5 = 2131559030;
    public static int resourceIdLf6 = 2131559132;
    public static int resourceIdLf7 = 2131559238;

    public static int resourceIdLg = 2131558415;
    public static int resourceIdLg0 = 2131558550;
    public static int resourceIdLg1 = 2131558693;
    public static int resourceIdLg2 = 2131558804;
    public static int resourceIdLg3 = 2131558891;
    public static int resourceIdLg4 = 2131558978;
    public static int resourceIdLg5 = 2131559031;
    public static int resourceIdLg6 = 2131559133;
    public static int resourceIdLg7 = 2131559240;

    public static int resourceIdLh = 2131558421;
    public static int resourceIdLh0 = 2131558551;
    public static int resourceIdLh1 = 2131558694;
    public static int resourceIdLh2 = 2131558807;
    public static int resourceIdLh3 = 2131558892;
    public static int resourceIdLh4 = 2131558979;
    public static int resourceIdLh5 = 2131559032;
    public static int resourceIdLh6 = 2131559134;
    public static int resourceIdLh7 = 2131559244;

    public static int resourceIdLi = 2131558425;
    public static int resourceIdLi0 = 2131558555;
    public static int resourceIdLi1 = 2131558699;
    public static int resourceIdLi2 = 2131558808;
    public static int resourceIdLi3 = 2131558893;
    public static int resourceIdLi4 = 2131558980;
    public static int resourceIdLi5 = 2131559033;
    public static int resourceIdLi6 = 2131559138;
    public static int resourceIdLi7 = 2131559246;

    public static int resourceIdLj = 2131558427;
    public static int resourceIdLj0 = 2131558561;
    public static int resourceIdLj1 = 2131558700;
    public static int resourceIdLj2 = 2131558811;
    public static int resourceIdLj3 = 2131558894;
    public static int resourceIdLj4 = 2131558981;
    public static int resourceIdLj5 = 2131559034;
    public static int resourceIdLj6 = 2131559139;

    /**
     * From Lj onward, each "L" prefixed letter has eight fields instead of nine.
     */
    public static int resourceIdLk = 2131558433;
    public static int resourceIdLk0 = 2131558562;
    public static int resourceIdLk1 = 2131558701;
    public static int resourceIdLk2 = 2131558812;
    public static int resourceIdLk3 = 2131558899;
    public static int resourceIdLk4 = 2131558982;
    public static int resourceIdLk5 = 2131559035;
    public static int resourceIdLk6 = 2131559142;

    public static int resourceIdLl = 2131558435;
    public static int resourceIdLl0 = 2131558565;
    public static int resourceIdLl1 = 2131558707;
    public static int resourceIdLl2 = 2131558814;
    public static int resourceIdLl3 = 2131558900;
    public static int resourceIdLl4 = 2131558983;
    public static int resourceIdLl5 = 2131559036;
    public static int resourceIdLl6 = 2131559145;

    public static int resourceIdLm = 2131558436;
    public static int resourceIdLm0 = 2131558582;
    public static int resourceIdLm1 = 2131558709;
    public static int resourceIdLm2 = 2131558815;
    public static int resourceIdLm3 = 2131558903;
    public static int resourceIdLm4 = 2131558984;
    public static int resourceIdLm5 = 2131559037;
    public static int resourceIdLm6 = 2131559146;

    public static int resourceIdLn = 2131558446;
    public static int resourceIdLn0 = 2131558584;
    public static int resourceIdLn1 = 2131558710;
    public static int resourceIdLn2 = 2131558822;
    public static int resourceIdLn3 = 2131558905;
    public static int resourceIdLn4 = 2131558985;
    public static int resourceIdLn5 = 2131559038;
    public static int resourceIdLn6 = 2131559147;

    public static int resourceIdLo = 2131558449;
    public static int resourceIdLo0 = 2131558585;
    public static int resourceIdLo1 = 2131558711;
    public static int resourceIdLo2 = 2131558823;
    public static int resourceIdLo3 = 2131558908;
    public static int resourceIdLo4 = 2131558986;
    public static int resourceIdLo5 = 2131559039;
    public static int resourceIdLo6 = 2131559148;

    public static int resourceIdLp = 2131558454;
    public static int resourceIdLp0 = 2131558588;
    public static int resourceIdLp1 = 2131558712;
    public static int resourceIdLp2 = 2131558825;
    public static int resourceIdLp3 = 2131558911;
    public static int resourceIdLp4 = 2131558987;
    public static int resourceIdLp5 = 2131559040;
    public static int resourceIdLp6 = 2131559149;

    public static int resourceIdLq = 2131558455;
    public static int resourceIdLq0 = 2131558594;
    public static int resourceIdLq1 = 2131558713;
    public static int resourceIdLq2 = 2131558828;
    public static int resourceIdLq3 = 2131558915;
    public static int resourceIdLq4 = 2131558988;
    public static int resourceIdLq5 = 2131559041;
    public static int resourceIdLq6 = 2131559152;

    public static int resourceIdLr = 2131558456;
    public static int resourceIdLr0 = 2131558599;
    public static int resourceIdLr1 = 2131558714;
    public static int resourceIdLr2 = 2131558829;
    public static int resourceIdLr3 = 2131558917;
    public static int resourceIdLr4 = 2131558989;
    public static int resourceIdLr5 = 2131559042;
    public static int resourceIdLr6 = 2131559153;

    public static int resourceIdLs = 2131558462;
    public static int resourceIdLs0 = 2131558600;
    public static int resourceIdLs1 = 2131558715;
    public static int resourceIdLs2 = 2131558830;
    public static int resourceIdLs3 = 2131558918;
    public static int resourceIdLs4 = 2131558990;
    public static int resourceIdLs5 = 2131559043;
    public static int resourceIdLs6 = 2131559158;

    public static int resourceIdLt = 2131558466;
    public static int resourceIdLt0 = 2131558604;
    public static int resourceIdLt1 = 2131558716;
    public static int resourceIdLt2 = 2131558831;
    public static int resourceIdLt3 = 2131558922;
    public static int resourceIdLt4 = 2131558992;
    public static int resourceIdLt5 = 2131559044;
    public static int resourceIdLt6 = 2131559159;

    public static int resourceIdLu = 2131558467;
    public static int resourceIdLu0 = 2131558609;
    public static int resourceIdLu1 = 2131558719;
    public static int resourceIdLu2 = 2131558832;
    public static int resourceIdLu3 = 2131558923;
    public static int resourceIdLu4 = 2131558993;
    public static int resourceIdLu5 = 2131559045;
    public static int resourceIdLu6 = 2131559162;

    public static int resourceIdLv = 2131558469;
    public static int resourceIdLv0 = 2131558610;
    public static int resourceIdLv1 = 2131558721;
    public static int resourceIdLv2 = 2131558833;
    public static int resourceIdLv3 = 2131558926;
    public static int resourceIdLv4 = 2131558994;
    public static int resourceIdLv5 = 2131559046;
    public static int resourceIdLv6 = 2131559166;

    public static int resourceIdLw = 2131558471;
    public static int resourceIdLw0 = 2131558612;
    public static int resourceIdLw1 = 2131558724;
    public static int resourceIdLw2 = 2131558834;
    public static int resourceIdLw3 = 2131558929;
    public static int resourceIdLw4 = 2131558995;
    public static int resourceIdLw5 = 2131559049;
    public static int resourceIdLw6 = 2131559167;

    public static int resourceIdLx = 2131558473;
    public static int resourceIdLx0 = 2131558613;
    public static int resourceIdLx1 = 2131558725;
    public static int resourceIdLx2 = 2131558835;
    public static int resourceIdLx3 = 2131558932;
    public static int resourceIdLx4 = 2131558996;
    public static int resourceIdLx5 = 2131559050;
    public static int resourceIdLx6 = 2131559170;

    public static int resourceIdLy = 2131558476;
    public static int resourceIdLy0 = 2131558616;
    public static int resourceIdLy1 = 2131558726;
    public static int resourceIdLy2 = 2131558840;
    public static int resourceIdLy3 = 2131558936;
    public static int resourceIdLy4 = 2131558997;
    public static int resourceIdLy5 = 2131559052;
    public static int resourceIdLy6 = 2131559172;

    public static int resourceIdLz = 2131558478;
    public static int resourceIdLz0 = 2131558619;
    public static int resourceIdLz1 = 2131558727;
    public static int resourceIdLz2 = 2131558841;
    public static int resourceIdLz3 = 2131558939;
    public static int resourceIdLz4 = 2131558998;
    public static int resourceIdLz5 = 2131559060;
    public static int resourceIdLz6 = 2131559173;

}
