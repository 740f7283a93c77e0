/*
 * Holds six-digit code strings as constants; being interface fields they are implicitly public,
 * static and final, so any class can read them as VersionCodes.versionCodeNN. Being strings, they
 * match only through equals, and a lexical compareTo follows numeric order only because every
 * value shown has six digits. The numeric suffix of each name does not follow the order of the
 * values: versionCode27 is 260101, which sorts before versionCode01 at 260206, and versionCode65
 * to versionCode90 fall between versionCode26 and versionCode39 in value.
 */
package com.syvitia.crm.ext.constants;

/**
 * 自定义编码常量
 */
public interface VersionCodes {

    String versionCode01 = "260206";
    String versionCode02 = "260207";
    String versionCode03 = "260301";
    String versionCode04 = "260302";

    String versionCode05 = "260304";
    String versionCode06 = "260305";
    String versionCode07 = "260306";
    String versionCode08 = "260307";
    String versionCode09 = "260308";

    /**
     * Within a run the first four characters stay fixed and the last two count up from 01, e.g.
     * 260401 to 260407 for versionCode10 to versionCode16.
     */
    String versionCode10 = "260401";
    String versionCode11 = "260402";
    String versionCode12 = "260403";
    String versionCode13 = "260404";
    String versionCode14 = "260405";
    String versionCode15 = "260406";
    String versionCode16 = "260407";
    String versionCode17 = "260501";
    String versionCode18 = "260502";
    String versionCode19 = "260503";
    String versionCode20 = "260504";


    String versionCode21 = "260505";
    String versionCode22 = "260506";
    String versionCode23 = "260507";


    String versionCode24 = "260601";
    String versionCode25 = "260602";
    String versionCode26 = "260603";


    /**
     * This run holds the smallest values here, 260101 to 260107 and then 260201 to 260205, which
     * continue into 260206 held by versionCode01.
     */
    String versionCode27 = "260101";
    String versionCode28 = "260102";
    String versionCode29 = "260103";
    String versionCode30 = "260104";
    String versionCode31 = "260105";
    String versionCode32 = "260106";
    String versionCode33 = "260107";
    String versionCode34 = "260201";
    String versionCode35 = "260202";
    String versionCode36 = "260203";
    String versionCode37 = "260204";
    String versionCode38 = "260205";

    /**
     * Stands alone among its neighbours; its value 260906 comes right after versionCode90's
     * 260905.
     */
    String versionCode39 = "260906";


    String versionCode40 = "261001";
    String versionCode41 = "261002";
    String versionCode42 = "261003";
    String versionCode43 = "261004";
    String versionCode44 = "261005";
    String versionCode45 = "261006";


    String versionCode46 = "261101";
    String versionCode47 = "261102";
    String versionCode48 = "261103";
    String versionCode49 = "261104";
    String versionCode50 = "261105";
    String versionCode51 = "261106";


    String versionCode52 = "261201";
    String versionCode53 = "261202";
    String versionCode54 = "261203";
    String versionCode55 = "261204";


    String versionCode56 = "261205";
    String versionCode57 = "261206";


    String versionCode58 = "261301";
    String versionCode59 = "261302";
    String versionCode60 = "261303";
    String versionCode61 = "261304";
    String versionCode62 = "261305";
    String versionCode63 = "261306";
    String versionCode64 = "261307";


    /**
     * From here the codes resume the 2606 run after versionCode26's 260603 and go on through the
     * 2607, 2608 and 2609 runs.
     */
    String versionCode65 = "260604";

    String versionCode66 = "260605";

    String versionCode67 = "260606";

    String versionCode68 = "260607";

    String versionCode69 = "260608";

    String versionCode70 = "260609";

    String versionCode71 = "260701";

    String versionCode72 = "260702";

    String versionCode73 = "260703";

    String versionCode74 = "260704";

    String versionCode75 = "260705";

    String versionCode76 = "260706";

    String versionCode77 = "260707";

    String versionCode78 = "260801";

    String versionCode79 = "260802";

    String versionCode80 = "260803";

    String versionCode81 = "260804";

    String versionCode82 = "260805";

    String versionCode83 = "260806";

    String versionCode84 = "260807";

    String versionCode85 = "260808";

    String versionCode86 = "260901";


    String versionCode87 = "260902";

    String versionCode88 = "260903";

    String versionCode89 = "260904";

    String versionCode90 = "260905";

    /**
     * versionCode91 to versionCode97 hold the largest values, 261401 to 261407.
     */
    String versionCode91 = "261401";

    String versionCode92 = "261402";

    String versionCode93 = "261403";

    String versionCode94 = "261404";

    String versionCode95 = "261405";

    String versionCode96 = "261406";

    String versionCode97 = "261407";
}
