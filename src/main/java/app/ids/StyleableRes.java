/*
 * Pairs int[] arrays with int fields that give positions inside them, so a caller can take an
 * array and read one slot by a named index. Each array's name carries the hex form of its first
 * element and its length: attrs_7f03002a_27 starts with 2130903082, which is 0x7f03002a, and holds
 * 27 values. An index field adds "index" and a number to the array name, and its value equals that
 * number. Elements repeat constants from AttrRes, such as 2130903231 (AttrRes.attr_7f0300bf) at
 * slot 77 of attrs_01010057_112.
 */
package app.ids;

// Each int field is a position in the int[] attribute array named by its prefix.
public abstract class StyleableRes {

	/**
	 * Slot 2 of attrs_7f03002a_6 is 2130903114, but slot 2 of attrs_7f03002a_27 is 2130903084. An
	 * index gives the intended value only with the array whose full name, length included, it
	 * carries.
	 */
	public static int attrs_7f03002a_6_index2 = 2;
	/**
	 * attrs_010100af_9 and attrs_010100af_25 share the first element 16842927 and then differ.
	 * Index 6 gives 2130903151 in the 9-slot array and 2130903131 in the 25-slot one.
	 */
	public static int attrs_010100af_9_index6 = 6;
	/**
	 * Index 8 is the last of the nine slots and selects 2130903294, the value of
	 * AttrRes.attr_7f0300fe.
	 */
	public static int attrs_01010095_9_index8 = 8;
	public static int attrs_7f03002a_6_index3 = 3;
	public static int attrs_010100af_9_index7 = 7;
	public static int attrs_7f03002a_6_index4 = 4;
	public static int attrs_010100af_9_index8 = 8;
	/**
	 * There is no initializer, so Java gives the field 0, the first slot. Every index0 field in
	 * this class relies on that default instead of an explicit assignment.
	 */
	public static int attrs_010100af_25_index0;
	public static int attrs_7f03002a_6_index5 = 5;
	public static int attrs_010100af_25_index2 = 2;
	/**
	 * attrs_010100b3_1 and attrs_010100b3_4 both start with 16842931, so index0 reads the same
	 * value from either.
	 */
	public static int attrs_010100b3_4_index0;
	public static int attrs_010100af_25_index3 = 3;
	/**
	 * Index 3 fits only the 4-slot array. Used on the 1-slot attrs_010100b3_1, it throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static int attrs_010100b3_4_index3 = 3;
	public static int attrs_010100af_25_index4 = 4;
	/**
	 * Together, indexes 0 to 5 cover all six slots of attrs_010100f2_6. Slot 0 is 16842994 and
	 * slots 1 to 5 run from 2130903100 to 2130903257.
	 */
	public static int attrs_010100f2_6_index0;
	public static int attrs_010100af_25_index5 = 5;
	public static int attrs_010100f2_6_index1 = 1;
	/**
	 * Indexes 0 and 1 cover both slots of attrs_010102ac_2, which hold 16843436 and 16843437.
	 */
	public static int attrs_010102ac_2_index0;
	public static int attrs_010100af_25_index6 = 6;
	public static int attrs_010100f2_6_index2 = 2;
	public static int attrs_010102ac_2_index1 = 1;

	public static int attrs_010100af_25_index7 = 7;
	public static int attrs_010100f2_6_index3 = 3;
	public static int attrs_010100af_25_index8 = 8;
	public static int attrs_010100f2_6_index4 = 4;
	/**
	 * Indexes 0 to 5 cover every slot of attrs_0101000e_6.
	 */
	public static int attrs_0101000e_6_index0;
	public static int attrs_010100af_25_index9 = 9;
	public static int attrs_010100f2_6_index5 = 5;
	public static int attrs_0101000e_6_index1 = 1;
	public static int attrs_010100af_25_index10 = 10;
	public static int attrs_0101000e_6_index2 = 2;
	public static int attrs_010100af_25_index11 = 11;
	/**
	 * Slot 1 of attrs_01010119_2 holds 2130903263.
	 */
	public static int attrs_01010119_2_index0;
	public static int attrs_0101000e_6_index3 = 3;
	public static int attrs_010100af_25_index12 = 12;
	public static int attrs_01010119_2_index1 = 1;
	public static int attrs_0101000e_6_index4 = 4;
	public static int attrs_010100af_25_index13 = 13;
	public static int attrs_0101000e_6_index5 = 5;
	public static int attrs_010100af_25_index14 = 14;
	public static int attrs_010100af_25_index15 = 15;
	/**
	 * Only slots 0, 1, 76 and 102 to 111 of the 112-element array have named fields here.
	 */
	public static int attrs_01010057_112_index0;
	/**
	 * Indexes 0 to 16 cover all 17 slots. The first 13 slots hold values below 2130903040 and the
	 * last four hold 2130903053, 2130903071, 2130903072 and 2130903254.
	 */
	public static int attrs_01010002_17_index0;
	public static int attrs_010100af_25_index16 = 16;
	public static int attrs_01010057_112_index1 = 1;
	public static int attrs_01010002_17_index1 = 1;
	public static int attrs_010100af_25_index17 = 17;
	/**
	 * Slot 76 holds 2130903230, one below AttrRes.attr_7f0300bf, which sits at slot 77.
	 */
	public static int attrs_01010057_112_index76 = 76;
	public static int attrs_01010002_17_index2 = 2;
	public static int attrs_010100af_25_index18 = 18;
	/**
	 * Indexes 102 to 111 cover the last ten slots, which hold the consecutive values 2130903323 to
	 * 2130903332. Inserting an element earlier in the array would shift all of them.
	 */
	public static int attrs_01010057_112_index102 = 102;
	public static int attrs_01010002_17_index3 = 3;
	public static int attrs_010100af_25_index19 = 19;
	public static int attrs_01010057_112_index103 = 103;
	public static int attrs_01010002_17_index4 = 4;
	public static int attrs_010100af_25_index20 = 20;
	public static int attrs_01010057_112_index104 = 104;
	public static int attrs_01010002_17_index5 = 5;
	public static int attrs_010100af_25_index21 = 21;
	public static int attrs_01010057_112_index105 = 105;
	public static int attrs_01010002_17_index6 = 6;
	public static int attrs_010100af_25_index22 = 22;
	public static int attrs_01010057_112_index106 = 106;
	public static int attrs_01010002_17_index7 = 7;
	public static int attrs_010100af_25_index23 = 23;
	public static int attrs_01010057_112_index107 = 107;
	public static int attrs_01010002_17_index8 = 8;
	public static int attrs_010100af_25_index24 = 24;
	public static int attrs_01010057_112_index108 = 108;
	public static int attrs_01010002_17_index9 = 9;
	/**
	 * Not every slot of attrs_7f03002a_27 has a field: slots 4, 5, 9, 14, 16, 17, 19, 21 and 22
	 * have no named index.
	 */
	public static int attrs_7f03002a_27_index0;
	public static int attrs_01010057_112_index109 = 109;
	public static int attrs_01010002_17_index10 = 10;
	/**
	 * attrs_01010000_5 has fields only for slots 0 and 4, and slot 4 holds 2130903304.
	 */
	public static int attrs_01010000_5_index0;
	public static int attrs_7f03002a_27_index1 = 1;
	public static int attrs_01010057_112_index110 = 110;
	public static int attrs_01010002_17_index11 = 11;
	public static int attrs_01010000_5_index4 = 4;
	public static int attrs_7f03002a_27_index2 = 2;
	public static int attrs_01010057_112_index111 = 111;
	public static int attrs_01010002_17_index12 = 12;
	public static int attrs_7f03002a_27_index3 = 3;
	public static int attrs_01010002_17_index13 = 13;
	/**
	 * Indexes 0 to 2 cover all of attrs_010100d4_3.
	 */
	public static int attrs_010100d4_3_index0;
	public static int attrs_7f03002a_27_index6 = 6;
	/**
	 * attrs_7f030026_1 has a single slot holding 2130903078.
	 */
	public static int attrs_7f030026_1_index0;
	public static int attrs_01010002_17_index14 = 14;
	public static int attrs_010100d4_3_index1 = 1;
	public static int attrs_7f03002a_27_index7 = 7;
	public static int attrs_01010002_17_index15 = 15;
	public static int attrs_010100d4_3_index2 = 2;
	public static int attrs_7f03002a_27_index8 = 8;
	/**
	 * Indexes 0 to 2 cover all of attrs_01010107_3.
	 */
	public static int attrs_01010107_3_index0;
	public static int attrs_01010002_17_index16 = 16;
	public static int attrs_7f03002a_27_index10 = 10;
	public static int attrs_01010107_3_index1 = 1;
	/**
	 * attrs_010100d0_3 holds 16842960, 16842994 and 16842995. Its middle value is also slot 0 of
	 * attrs_010100f2_6.
	 */
	public static int attrs_010100d0_3_index0;
	public static int attrs_7f03002a_27_index11 = 11;
	public static int attrs_01010107_3_index2 = 2;
	/**
	 * attrs_010100ae_8 has fields only for slots 1, 5 and 7. Slot 7, 2130903236, is its only value
	 * at or above 2130903040.
	 */
	public static int attrs_010100ae_8_index1 = 1;
	public static int attrs_010100d0_3_index1 = 1;
	public static int attrs_7f03002a_27_index12 = 12;
	public static int attrs_010100ae_8_index5 = 5;
	public static int attrs_010100d0_3_index2 = 2;
	public static int attrs_7f03002a_27_index13 = 13;
	/**
	 * Indexes 0 to 7 cover every slot of attrs_7f030027_8.
	 */
	public static int attrs_7f030027_8_index0;
	public static int attrs_010100ae_8_index7 = 7;
	public static int attrs_7f03002a_27_index15 = 15;
	public static int attrs_7f030027_8_index1 = 1;
	public static int attrs_7f03002a_27_index18 = 18;
	public static int attrs_7f030027_8_index2 = 2;
	/**
	 * Both slots of attrs_01010176_2 are named, and slot 1 holds 2130903227.
	 */
	public static int attrs_01010176_2_index0;
	public static int attrs_7f03002a_27_index20 = 20;
	public static int attrs_7f030027_8_index3 = 3;
	public static int attrs_01010176_2_index1 = 1;
	public static int attrs_7f03002a_27_index23 = 23;
	public static int attrs_7f030027_8_index4 = 4;
	public static int attrs_7f03002a_27_index24 = 24;
	public static int attrs_7f030027_8_index5 = 5;
	public static int attrs_7f03002a_27_index25 = 25;
	public static int attrs_7f030027_8_index6 = 6;
	public static int attrs_7f03002a_27_index26 = 26;
	public static int attrs_7f030027_8_index7 = 7;
	/**
	 * Slot 4 of attrs_010100b2_5 is 2130903234. The same value sits at slot 20 of
	 * attrs_7f03002a_27 and slot 13 of attrs_010100af_25, each with its own index field.
	 */
	public static int attrs_010100b2_5_index0;

	public static int attrs_010100b2_5_index1 = 1;
	/**
	 * This index goes with the one-element attrs_010100b3_1, whose only value is 16842931.
	 */
	public static int attrs_010100b3_1_index0;
	public static int attrs_010100af_9_index0;
	public static int attrs_010100b2_5_index2 = 2;
	public static int attrs_010100af_9_index1 = 1;
	public static int attrs_010100b2_5_index3 = 3;
	public static int attrs_0101013f_1_index0;
	public static int attrs_010100af_9_index2 = 2;
	public static int attrs_010100b2_5_index4 = 4;
	public static int attrs_010100af_9_index3 = 3;
	public static int attrs_010100af_9_index4 = 4;
	/**
	 * Slot 0 of attrs_7f03002a_6 is 2130903082, the same first element as attrs_7f03002a_27.
	 */
	public static int attrs_7f03002a_6_index0;
	public static int attrs_010100af_9_index5 = 5;
	public static int attrs_01010095_9_index0;

	/**
	 * Each array lists its values in ascending order, and the index fields are positions rather
	 * than values. Inserting or removing an element means renumbering every index field of that
	 * array past the change.
	 */
	public static int[] attrs_7f03002a_27 = {2130903082, 2130903083, 2130903084, 2130903129, 2130903130, 2130903131,
			2130903132, 2130903144, 2130903148, 2130903149, 2130903160, 2130903177, 2130903178, 2130903182, 2130903183,
			2130903184, 2130903187, 2130903193, 2130903217, 2130903226, 2130903234, 2130903238, 2130903239, 2130903269,
			2130903272, 2130903307, 2130903316};
	public static int[] attrs_010100b3_1 = {16842931};
	public static int[] attrs_0101013f_1 = {16843071};
	/**
	 * A zero-length array: any index into it throws ArrayIndexOutOfBoundsException, and no index
	 * field in this class names it.
	 */
	public static int[] attrs_empty = new int[0];
	public static int[] attrs_7f03002a_6 = {2130903082, 2130903083, 2130903114, 2130903177, 2130903272, 2130903316};
	/**
	 * No index field in this class names attrs_7f03007b_2, attrs_01010034_2, attrs_7f0300e1_1,
	 * attrs_010100da_17 or attrs_01010124_10.
	 */
	public static int[] attrs_7f03007b_2 = {2130903163, 2130903188};
	public static int[] attrs_010100f2_6 = {16842994, 2130903100, 2130903209, 2130903210, 2130903223, 2130903257};
	public static int[] attrs_01010119_2 = {16843033, 2130903263};
	public static int[] attrs_01010034_2 = {16842804, 2130903294};
	/**
	 * Slot 4 holds 2130903042, the value of AttrRes.attr_7f030002. Slot 15 jumps from 2130903052
	 * to 2130903054, so no element holds 2130903053.
	 */
	public static int[] attrs_01010057_112 = {16842839, 16842926, 2130903040, 2130903041, 2130903042, 2130903043,
			2130903044, 2130903045, 2130903046, 2130903047, 2130903048, 2130903049, 2130903050, 2130903051, 2130903052,
			2130903054, 2130903055, 2130903056, 2130903057, 2130903058, 2130903059, 2130903060, 2130903061, 2130903062,
			2130903063, 2130903064, 2130903065, 2130903066, 2130903067, 2130903068, 2130903069, 2130903070, 2130903073,
			2130903074, 2130903075, 2130903076, 2130903077, 2130903081, 2130903092, 2130903095, 2130903096, 2130903097,
			2130903098, 2130903099, 2130903101, 2130903102, 2130903111, 2130903112, 2130903120, 2130903121, 2130903122,
			2130903123, 2130903124, 2130903125, 2130903126, 2130903127, 2130903139, 2130903146, 2130903147, 2130903150,
			2130903152, 2130903155, 2130903156, 2130903157, 2130903158, 2130903159, 2130903182, 2130903186, 2130903207,
			2130903208, 2130903211, 2130903212, 2130903213, 2130903214, 2130903215, 2130903216, 2130903230, 2130903231,
			2130903232, 2130903233, 2130903235, 2130903242, 2130903243, 2130903244, 2130903245, 2130903250, 2130903251,
			2130903252, 2130903253, 2130903260, 2130903261, 2130903276, 2130903295, 2130903296, 2130903297, 2130903298,
			2130903299, 2130903300, 2130903301, 2130903303, 2130903318, 2130903319, 2130903323, 2130903324, 2130903325,
			2130903326, 2130903327, 2130903328, 2130903329, 2130903330, 2130903331, 2130903332};
	public static int[] attrs_7f030026_1 = {2130903078};
	public static int[] attrs_01010107_3 = {16843015, 2130903103, 2130903104};
	public static int[] attrs_7f030027_8 = {2130903079, 2130903080, 2130903087, 2130903119, 2130903153, 2130903174,
			2130903259, 2130903305};
	/**
	 * Nine values: five below 2130903040, then 2130903149, 2130903151, 2130903221 and 2130903255.
	 */
	public static int[] attrs_010100af_9 = {16842927, 16842948, 16843046, 16843047, 16843048, 2130903149, 2130903151,
			2130903221, 2130903255};
	public static int[] attrs_010100b3_4 = {16842931, 16842996, 16842997, 16843137};
	public static int[] attrs_010102ac_2 = {16843436, 16843437};
	public static int[] attrs_0101000e_6 = {16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
	public static int[] attrs_01010002_17 = {16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231,
			16843233, 16843234, 16843235, 16843236, 16843237, 16843375, 2130903053, 2130903071, 2130903072,
			2130903254};
	public static int[] attrs_010100ae_8 = {16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057,
			2130903236};
	public static int[] attrs_01010176_2 = {16843126, 2130903227};
	public static int[] attrs_7f0300e1_1 = {2130903265};
	public static int[] attrs_010100da_17 = {16842970, 16843039, 16843296, 16843364, 2130903113, 2130903128, 2130903145,
			2130903175, 2130903185, 2130903197, 2130903240, 2130903241, 2130903248, 2130903249, 2130903268, 2130903273,
			2130903322};
	public static int[] attrs_010100b2_5 = {16842930, 16843126, 16843131, 16843362, 2130903234};
	public static int[] attrs_01010124_10 = {16843044, 16843045, 16843074, 2130903256, 2130903262, 2130903274,
			2130903275, 2130903277, 2130903306, 2130903320};
	public static int[] attrs_01010095_9 = {16842901, 16842902, 16842903, 16842904, 16843105, 16843106, 16843107,
			16843108, 2130903294};
	/**
	 * The first two slots are 16842927 and 16843072, and the other 23 are at or above 2130903115.
	 * Indexes 0 and 2 to 24 have fields, but slot 1 has none.
	 */
	public static int[] attrs_010100af_25 = {16842927, 16843072, 2130903115, 2130903116, 2130903129, 2130903130,
			2130903131, 2130903132, 2130903217, 2130903218, 2130903220, 2130903224, 2130903225, 2130903234, 2130903269,
			2130903270, 2130903271, 2130903307, 2130903309, 2130903310, 2130903311, 2130903312, 2130903313, 2130903314,
			2130903315};
	/**
	 * Five values, of which only slots 0 and 4 are named above.
	 */
	public static int[] attrs_01010000_5 = {16842752, 16842970, 2130903228, 2130903229, 2130903304};
	public static int[] attrs_010100d4_3 = {16842964, 2130903085, 2130903086};
	public static int[] attrs_010100d0_3 = {16842960, 16842994, 16842995};

}
