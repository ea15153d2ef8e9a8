/*
 * Defines the int codes, size limits and key records shared by the SDK's data and entity classes.
 * Each enum wraps one int code that is read through getValue. The length constants size the byte
 * buffers in TEID_PUBLIC_KEY and TEID_PRIVATE_KEY, so changing a limit such as
 * TEID_MAX_RSA_PRIME_LEN also resizes every buffer built from it. TEID_CONTAINER_INFO is the
 * record that GetContainerInfo.execute receives.
 */
package com.cyletra.eid.sdk.data.eiduai;

import java.util.Arrays;

public class Constants {
	/**
	 * 标识密钥类型 内部私钥是对应于具体密钥用途(签名或密钥交换)的私钥， 内部公钥是对应于具体密钥用途(签名或密钥交换)的公钥时，输入参数为TEID_SIGN
	 */
	public enum TEID_KEY_TYPE {
		TEID_KEYEX(0x01),
		TEID_SIGN(0x02);

		private final int value;

		private TEID_KEY_TYPE(int value) {
			this.value = value;
		}

		/**
		 * Returns the declared code, which differs from ordinal() for every constant in this class
		 * (TEID_KEYEX has ordinal 0 but code 1), so code that needs the numeric value has to use
		 * this method.
		 */
		public final int getValue() {
			return value;
		}
	};

	/**
	 * 非对称算法
	 */
	public enum TEID_ASYMMERTIC_ALG {
		/**
		 * Each code is a distinct single bit (0x01 up to 0x20), so several algorithms can be OR-ed
		 * into one mask and tested with AND.
		 */
		TEID_ALG_RSA1024(0x00000001),//RSA算法1024bit
		TEID_ALG_RSA1280(0x00000002),//RSA数法1280bit
		TEID_ALG_RSA2048(0x00000004),//RSA数法2048bit
		TEID_ALG_SM2_1(0x00000008),//SM2算法 256bit, 公钥为X单独一格，Y单独一格，开头各字节应有00
		TEID_ALG_SM2_2(0x00000010),//SM2算法 256bit, 公钥为极简编码为一格
		TEID_ALG_SM2_3(0x00000020);//SM2算法 256bit, 公钥为X单独一格，Y单独一格，开头字节不应有00
		private final int value;

		private TEID_ASYMMERTIC_ALG(int value) {
			this.value = value;
		}

		public final int getValue() {
			return value;
		}
	};

	/**
	 * 对称算法
	 */
	public enum TEID_SYMMERTIC_ALG {
		/**
		 * Codes up to TEID_ALG_SM1_16 are single bits from 0x01 to 0x80, with 0x20 unused.
		 */
		TEID_ALG_SM1(0x00000001),//SM1算法
		TEID_ALG_SMS4(0x00000002),//SMS4算法
		TEID_ALG_DES(0x00000004),//DES算法，密钥长度64bit，其中有效长度56bit
		TEID_ALG_TDES(0x00000008),//TDES算法，密钥长度128bit，其中有效长度112bit，称为2TDES，双长度密钥
		TEID_ALG_TDES_192(0x00000010),///TDES算法，密钥长度192bit，其中有效长度168bit，称为3TDES，三长度密钥
		TEID_ALG_AES(0x00000040),//AES算法，密钥长度可在128/192/256中选择
		TEID_ALG_SM1_16(0x00000080),//特殊SM1算法，和TEID_ALG_SM1 一样，只是密钥使用16字节，末尾补0并倒序
		/**
		 * 0xf0 and 0xff span several bits, so a mask test such as (code & 0xf0) != 0 is also true
		 * for TEID_ALG_TDES_192, TEID_ALG_AES and TEID_ALG_SM1_16.
		 */
		TEID_ALG_SSF33(0x000000f0),
		TEID_ALG_0XFF(0x000000ff);
		private final int value;

		private TEID_SYMMERTIC_ALG(int value) {
			this.value = value;
		}

		public final int getValue() {
			return value;
		}
	};
	/*
	 * HASH提供算法
	 */
	public enum TEID_HASH_ALG {
		TEID_ALG_SM3(0x00000001),
		TEID_ALG_SHA1(0x00000002),
		TEID_ALG_SHA256(0x00000004),
		TEID_ALG_MD5(0x00000008);

		private final int value;

		private TEID_HASH_ALG(int value) {
			this.value = value;
		}

		public final int getValue() {
			return value;
		}
	};

	/*
	 * 对称加解密模式选择
	 */
	public enum TEID_SYMMERTIC_MODE {
		/**
		 * Modes are numbered 1 to 4 in sequence rather than as bits, so they cannot be combined: 1
		 * | 2 gives 3, which is the CFB code.
		 */
		TEID_MODE_ECB(1),//ECB模式
		TEID_MODE_CBC(2),
		TEID_MODE_CFB(3),
		TEID_MODE_OFB(4);

		private final int value;

		private TEID_SYMMERTIC_MODE(int value) {
			this.value = value;
		}

		public final int getValue() {
			return value;
		}
	};

	/*
	 * 填充模式
	 */
	public enum TEID_PADDING_TYPE {
		TEID_PADDING_TYPE_1(0x1),    //0x80和00字符填充，不足一个字节的，添加0x80一个字节，满一个字节的整数倍之后，添加8字节00填充
		TEID_PADDING_TYPE_2(0x2);    //前后各1字节标记真实数据长度，不足均补0x00
		private final int value;

		private TEID_PADDING_TYPE(int value) {
			this.value = value;
		}

		public final int getValue() {
			return value;
		}
	};


	/*
	 *  大小端类型
	 */
	public enum TEID_END_ORDER {
		/**
		 * Little-endian is 1 and big-endian is 0, the reverse of declaration order, so
		 * TEID_SMALL_ORDER.ordinal() is 0 while its code is 1.
		 */
		TEID_SMALL_ORDER(0x1),    //结构体小端序
		TEID_BIG_ORDER(0x0);     //结构体大端序(如网络序)
		private final int value;

		private TEID_END_ORDER(int value) {
			this.value = value;
		}

		public final int getValue() {
			return value;
		}
	};

	/*
	 *  导出公钥类型
	 */
	public enum TEID_EXPORT_PUBLICKEY_TYPE {
		TEID_EXPORT_PUBLICKEY(0x1),    //普通公钥导出
		TEID_EXPORT_PUBLICKEY_RANDOM_HASHSIGH(0x2),     //导出哈希证书
		TEID_EXPORT_PUBLICKEY_RANDOM_HASH(0x3);     //导出哈希
		private final int value;

		private TEID_EXPORT_PUBLICKEY_TYPE(int value) {
			this.value = value;
		}

		public final int getValue() {
			return value;
		}
	};

	/*
	 * 标识密码角色
	 */
	/**
	 * 用户角色
	 */
	public enum TEID_ROLE {
		/**
		 * User is 1 and admin is 0, so an int left at its default 0 matches the admin code, not
		 * the user code.
		 */
		TEID_ROLE_USER(0x1),    //用户
		TEID_ROLE_ADMIN(0x0);   //管理员，管理员的角色不具备对文件的操作
		private final int value;

		private TEID_ROLE(int value) {
			this.value = value;
		}

		public final int getValue() {
			return value;
		}
	};

	public enum TEID_SPECIAL_USERDATA_FILE_ID {
		/**
		 * IDs run without gaps from 0x01 to 0x0D in declaration order, so for this enum getValue()
		 * equals ordinal() + 1.
		 */
		TEID_FID_CARD_NAME(0x01),    //卡命名文件，最大32字节
		TEID_FID_CHENRUI_USER_DATA1(0x02),
		TEID_FID_CHENRUI_USER_DATA2(0x03),
		TEID_FID_CHENRUI_USER_DATA3(0x04),
		TEID_FID_CHENRUI_USER_DATA4(0x05),
		TEID_FID_SERIAL(0x06),  //一卡通(安全码)
		TEID_FID_RANDOM_FILE(0x07),  //随机数
		TEID_FID_ABILITY_FILE(0x08),   //能力信息标识
		TEID_FID_EID_ROOT_RSA2048_CERT(0x09), //eid RSA2048根证书
		TEID_FID_ROOT_SM2_CERT(0x0A),  //eid SM2根证书
		TEID_FID_CARRIER_NUMBER(0x0B),  //号申码
		TEID_FID_TEMP_PUBLICKEY(0x0C),  //临时公钥保存
		TEID_FID_EID_CA_PUBLICKEY(0x0D); //CA公钥
		private final int value;

		private TEID_SPECIAL_USERDATA_FILE_ID(int value) {
			this.value = value;
		}

		public final int getValue() {
			return value;
		}
	}

	public static final int TEID_MAX_DEV_NAME_LEN = 256; //设备名长度
	public static final int TEID_MAX_SESSION_KEY_COUNT = 5;   //最多会话密钥映射个数
	public static final int TEID_MAX_CONTAINER_COUNT = 8;  //最多容器映射个数
	/**
	 * 128 bytes is half of the 256-byte modulus, because each prime of a 2048-bit RSA key is 1024
	 * bits.
	 */
	public static final int TEID_MAX_RSA_PRIME_LEN = 128; //RSA私钥P与Q长度
	/**
	 * 256 bytes holds a 2048-bit modulus, the largest RSA size in TEID_ASYMMERTIC_ALG; 1024- and
	 * 1280-bit moduli (128 and 160 bytes) also fit.
	 */
	public static final int TEID_MAX_RSA_PUBLIC_MODULUS_LEN = 256; //RSA公钥M长度
	public static final int TEID_MAX_RSA_PUBLIC_E_LEN = 8; //RSA公钥E长度 (公钥固定6个字节)
	public static final int TEID_SM2_PRIVATE_PRIME_LEN = 48; //SM2私钥长度
	public static final int TEID_SM2_PUBLIC_PRIME_LEN = 80; //SM2公钥长度
	public static final int TEID_MAX_SEC_KEY_VALUE_LEN = 32; //私钥加密区单key最大长度值 (SM4)
	public static final int TEID_MAX_DEV_NUM = 10; //最多设备个数
	public static final int TEID_FILE_MAP_INDEX_LEN = 24; //STEID_DEVICE_FILE_INFO结构体大小
	public static final int TEID_CONTAINER_MAP_INDEX_LEN = 2; //STEID_CONTAINER_MAP_INDEX结构体大小
	public static final int TEID_CONTAINER_MAP_RECORD_LEN = 60; //STEID_CONTAINER_MAP_RECORD 结构体大小
	public static final int TEID_MAX_CONTAINER_NAME_LEN = 40; //容器名称长度
	public static final int TEID_NO_ATR = 1; //无ATR文件
	public static final int TEID_MAX_CARD_NAME_LEN = 16;
	public static final int ABILITY_FILE = 0x4000;//能力信息文件ID
	public static final int ABILITY_FILE_LEN = 64;    // 能力信息文件大小

	public static final String TAG_CARD_PAN = "5A";
	public static final String TAG_CARD_BANKNO = "57";
	public static final String CARD_PAN_SEP = "F";   // 卡号分隔符
	public static final String CARD_BANKNO_SEP = "D";

	//特殊结构体定义
	public static class TEID_PUBLIC_KEY {
		/**
		 * ulAlg starts null and no constructor sets it; uchE and uchM are sized by the RSA
		 * exponent and modulus limits, and S by TEID_SM2_PUBLIC_PRIME_LEN.
		 */
		public TEID_ASYMMERTIC_ALG ulAlg;
		public byte[] uchE = new byte[TEID_MAX_RSA_PUBLIC_E_LEN];
		public byte[] uchM = new byte[TEID_MAX_RSA_PUBLIC_MODULUS_LEN];
		public byte[] S = new byte[TEID_SM2_PUBLIC_PRIME_LEN];
		public int uiSessionKeyIndex;

		/**
		 * Java zeroes new arrays, and field initializers run before this body, so these fills only
		 * restate the defaults.
		 */
		public TEID_PUBLIC_KEY() {
			Arrays.fill(uchE, (byte) 0);
			Arrays.fill(uchM, (byte) 0);
			Arrays.fill(S, (byte) 0);
			uiSessionKeyIndex = 0;
		}

	}

	public static class TEID_PRIVATE_KEY {
		/**
		 * Package-private, so only classes in this package can create the record; although it is
		 * written above the fields, their initializers allocate the arrays before this body runs,
		 * so the fills never see null.
		 */
		TEID_PRIVATE_KEY() {
			Arrays.fill(P, (byte) 0);
			Arrays.fill(Q, (byte) 0);
			Arrays.fill(DP, (byte) 0);
			Arrays.fill(DQ, (byte) 0);
			Arrays.fill(U, (byte) 0);
			Arrays.fill(S, (byte) 0);
			uiSessionKeyIndex = 0;
			uiSessionKeyLength = 0;
		}

		public TEID_ASYMMERTIC_ALG ulAlg;
		public byte[] P = new byte[TEID_MAX_RSA_PRIME_LEN];
		public byte[] Q = new byte[TEID_MAX_RSA_PRIME_LEN];
		public byte[] DP = new byte[TEID_MAX_RSA_PRIME_LEN];
		public byte[] DQ = new byte[TEID_MAX_RSA_PRIME_LEN];
		public byte[] U = new byte[TEID_MAX_RSA_PRIME_LEN];

		public byte[] S = new byte[TEID_SM2_PRIVATE_PRIME_LEN];
		public int uiSessionKeyIndex;
		public int uiSessionKeyLength;

	}

	public static class TEID_CONTAINER_INFO {
		/**
		 * Both algorithm fields start null, so readers must handle null until they are assigned.
		 */
		public TEID_ASYMMERTIC_ALG ulKeyExAlg = null;
		public TEID_ASYMMERTIC_ALG ulSignAlg = null;
		public long ulFlags = 0;
	}
}
