/*
 * Keeps constant text as Base64 and decodes it on each request. Each decodeX method reads its
 * slot's stored string, decodes it with Base64.DEFAULT and builds a UTF-8 String. Nothing is
 * cached, so every call allocates a new string. The named getters map caller roles onto slots, and
 * several roles share one slot so that both sides of a pair read identical text.
 */
package app.model.types;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/** Base64-encoded constants, decoded on demand. */
public enum CipherConstant {

  /**
   * Each slot holds only the encoded form. Read it through its decode method or a named getter,
   * because getValue returns the Base64 text, not the decoded value.
   */
  SLOT_A("Og=="),

  SLOT_C("QUVTL0VDQi9QS0NTN1BhZGRpbmc="),

  SLOT_D("U3luZXJpc2VTREtQcmVmcw=="),

  SLOT_W("ZW5jcnlwdGVkS2V5UHJlTQ=="),

  SLOT_Q("QUVTL0dDTS9Ob1BhZGRpbmc="),

  SLOT_O("QUVT"),

  SLOT_U("QkM="),

  SLOT_I("U3luZXJpc2VLZXlz"),

  SLOT_P("QW5kcm9pZEtleVN0b3Jl"),

  SLOT_R("UlNBL0VDQi9QS0NTMVBhZGRpbmc="),

  SLOT_F("QW5kcm9pZE9wZW5TU0w="),

  SLOT_Z("R0NN"),

  SLOT_Y("Tm9QYWRkaW5n"),

  SLOT_L("UHVzaEVDUHVibGlj"),

  SLOT_B("RUM="),

  SLOT_V("c2VjcDI1NnIx"),

  SLOT_E("UHVzaEVDUHJpdmF0ZQ=="),

  SLOT_J("RUNJRVM=");

  public static String decodeO(){
    // Base64.DEFAULT accepts padding and line breaks. A slot string that is not valid Base64 makes
    // Base64.decode throw IllegalArgumentException on every call.
    return new String(Base64.decode(SLOT_O.getValue(), Base64.DEFAULT), StandardCharsets.UTF_8);
  }

  public static String decodeC(){
    return new String(Base64.decode(SLOT_C.getValue(), Base64.DEFAULT), StandardCharsets.UTF_8);
  }

  public static String decodeQ(){
    return new String(Base64.decode(SLOT_Q.getValue(), Base64.DEFAULT), StandardCharsets.UTF_8);
  }

  public static String decodeI(){
    return new String(Base64.decode(SLOT_I.getValue(), Base64.DEFAULT), StandardCharsets.UTF_8);
  }

  public static String decodeU(){
    return new String(Base64.decode(SLOT_U.getValue(), Base64.DEFAULT), StandardCharsets.UTF_8);
  }

  public static String decodeB(){
    return new String(Base64.decode(SLOT_B.getValue(), Base64.DEFAULT), StandardCharsets.UTF_8);
  }

  public static String decodeJ(){
    return new String(Base64.decode(SLOT_J.getValue(), Base64.DEFAULT), StandardCharsets.UTF_8);
  }

  public static String decodeE(){
    return new String(Base64.decode(SLOT_E.getValue(), Base64.DEFAULT), StandardCharsets.UTF_8);
  }

  public static String decodeL(){
    return new String(Base64.decode(SLOT_L.getValue(), Base64.DEFAULT), StandardCharsets.UTF_8);
  }

  public static String decodeZ(){
    return new String(Base64.decode(SLOT_Z.getValue(), Base64.DEFAULT), StandardCharsets.UTF_8);
  }

  public static String decodeA(){
    return new String(Base64.decode(SLOT_A.getValue(), Base64.DEFAULT), StandardCharsets.UTF_8);
  }

  public static String decodeP(){
    return new String(Base64.decode(SLOT_P.getValue(), Base64.DEFAULT), StandardCharsets.UTF_8);
  }

  public static String decodeY(){
    return new String(Base64.decode(SLOT_Y.getValue(), Base64.DEFAULT), StandardCharsets.UTF_8);
  }

  public static String decodeF(){
    return new String(Base64.decode(SLOT_F.getValue(), Base64.DEFAULT), StandardCharsets.UTF_8);
  }

  public static String decodeW(){
    return new String(Base64.decode(SLOT_W.getValue(), Base64.DEFAULT), StandardCharsets.UTF_8);
  }

  public static String decodeD(){
    return new String(Base64.decode(SLOT_D.getValue(), Base64.DEFAULT), StandardCharsets.UTF_8);
  }

  public static String decodeR(){
    return new String(Base64.decode(SLOT_R.getValue(), Base64.DEFAULT), StandardCharsets.UTF_8);
  }

  public static String decodeV(){
    return new String(Base64.decode(SLOT_V.getValue(), Base64.DEFAULT), StandardCharsets.UTF_8);
  }


  /**
   * Named getters for the callers. Values that an Android or Java API fixes take their slot; pairs
   * that must agree (a key store and its type, a prefs file or key written and read) share one.
   */
  public static String getKeyStoreName() { return decodeP(); }
  /**
   * Returns the same text as getKeyStoreName because both read SLOT_P, so editing that slot
   * changes both roles.
   */
  public static String getKeyStoreType() { return decodeP(); }
  public static String getKeyAlgorithm() { return decodeO(); }
  /**
   * Shares SLOT_O with getKeyAlgorithm.
   */
  public static String getSecretKeyAlgorithm() { return decodeO(); }
  public static String getBlockMode() { return decodeZ(); }
  public static String getEncryptionPadding() { return decodeY(); }
  public static String getGcmTransformation() { return decodeQ(); }
  public static String getCipherTransformation() { return decodeR(); }
  /**
   * Shares SLOT_R with getCipherTransformation, and getKeyWrapProvider shares SLOT_F with
   * getCipherProvider, so each slot change moves both roles together.
   */
  public static String getKeyWrapTransformation() { return decodeR(); }
  public static String getCipherProvider() { return decodeF(); }
  public static String getKeyWrapProvider() { return decodeF(); }
  public static String getLegacyTransformation() { return decodeC(); }
  public static String getLegacyProvider() { return decodeU(); }
  public static String getKeyPairAlgorithm() { return decodeB(); }
  public static String getCurveName() { return decodeV(); }
  public static String getPushTransformation() { return decodeJ(); }
  public static String getIvSeparator() { return decodeA(); }
  public static String getPrefsName() { return decodeD(); }
  /**
   * getPrefsName and getKeyPrefsName both decode SLOT_D, and getEncryptedKeyPrefKey and
   * getStoredKeyPrefKey both decode SLOT_W. Data written under one name is therefore found under
   * the other.
   */
  public static String getKeyPrefsName() { return decodeD(); }
  public static String getEncryptedKeyPrefKey() { return decodeW(); }
  public static String getStoredKeyPrefKey() { return decodeW(); }
  public static String getKeyAlias() { return decodeI(); }
  public static String getPublicKeyPrefKey() { return decodeL(); }
  public static String getPrivateKeyPrefKey() { return decodeE(); }

  /**
   * Takes the encoded literal. The final value field is declared below but is set here, once per
   * constant.
   */
  CipherConstant(String v){
    value = v;
  }

  private final String value;

  /**
   * Declared final, so no constant can override it. Returns the raw Base64 text.
   */
  public final String getValue() {
    return value;
  }
}
