/*
 * Defines the numeric error codes used across the SDK and turns any of them into a readable
 * Chinese message. getErrorDescription reads a code as a layer base in the upper 16 bits plus a
 * detail in the lower 16 bits. It splits the code with two masks and names the layer from the
 * base. It then looks the detail up through one long if-else chain. Details are either small SDK
 * codes or two-byte card status words, so one detail table serves every layer base.
 */
package com.cyletra.eid.sdk.data;

/**
 * 定义所有的错误代码
 */
public class ErrorCode {
    /**
     * These detail values 49–53 fill the gap between ERR_DEV_DISABLE (48) and ERR_DEV_NOT_OPEN
     * (54). getErrorDescription compares the low 16 bits against every detail constant, and the
     * first matching branch wins. A new constant therefore needs a value not already used in that
     * low half, or an earlier branch answers for it.
     */
    public static final long ERROR_READ_HASHMAP_FAILED = 49L; //读取HashMap错误
    public static final long ERROR_READ_EID_NUM_FAILED = 50L; //读取eID号失败
    public static final long ERROR_PADDING_TYPE        = 51L; //填充模式错误
    public static final long ERROR_PADDING_DATA_LENGTH = 52L; //填充数据长度错误
    public static final long ERROR_UNPADDING_DATA      = 53L; //反填充数据错误
    /**
     * 定义错误代码的各个层次
     */
    public static final long ERR_BASE_CONTEXT    = 0xE0110000L; // 应用上下文环境层错误代码基础值
    /**
     * Every base has zero in its low 16 bits, so a detail can be added to a base without
     * disturbing it, and the high-half mask recovers the base exactly.
     */
    public static final long ERR_BASE_CARDDEVICE = 0xE0130000L; // 卡设备层错误代码基础值
    /**
     * Example: ERR_BASE_CARD + ERR_FILE_MISSING = 0xE0106A82L. The masks in getErrorDescription
     * split this back into 0xE0100000L, which names 卡片应用层, and 0x6A82, which gives 没有找到文件.
     */
    public static final long ERR_BASE_CARD       = 0xE0100000L; // 卡应用层错误代码基础值
    public static final long ERR_BASE_UAI        = 0xE0120000L; // 统一应用接口层错误代码基础值

    /**
     * 通用错误代码定义
     */
    public static final long ERR_SUCCESS         = 0L; //操作成功
    /**
     * These general codes are compared as details, not whole codes. For example, 1 under the card
     * base (0xE0100001L) reads as the card layer with 未知错误.
     */
    public static final long ERR_UNKNOWN         = 1L; //未知错误
    public static final long ERR_NOT_SUPPORT     = 2L; //函数不支持

    /**
     * 应用上下文环境层错误代码定义
     */
    public static final long ERR_BAD_CARD_OBJ          = 0x03L; //卡对象错误
    /**
     * Context-layer details are hex values from 0x03 to 0x29, then 0x30, decimal 54 and 55, and
     * 0x40. All of them sit well below the card status words, so the two groups never collide in
     * the lookup.
     */
    public static final long ERR_BAD_CARDDEV_OBJ       = 0x04L; //卡设备对象错误
    public static final long ERR_INVALID_PARAM         = 0x05L; //参数错误
    public static final long ERR_BAD_LEN               = 0x06L; //数据长度错误
    public static final long ERR_BAD_ALG               = 0x07L; //算法错误
    public static final long ERR_BAD_PADDING           = 0x08L; //填充或反填充错误
    public static final long ERR_BAD_IV                = 0x09L; //初始化向量错误
    public static final long ERR_BAD_KEY         = 0x0aL; //密钥错误
    public static final long ERR_BAD_MODE        = 0x0bL; //对称算法模式错误
    public static final long ERR_BAD_ROLE        = 0x0cL; //错误的角色
    public static final long ERR_BAD_FILE_ID     = 0x0dL; //文件ID错误
    public static final long ERR_BAD_DIR_NAME    = 0x0eL; //目录名错误
    public static final long ERR_FILE_EXIST      = 0x0fL; //指定的文件已存在
    /**
     * The trailing decimal in these comments repeats the hex value, e.g. 0x10 is 16. It is kept so
     * the hex and decimal forms can be matched when reading logged codes.
     */
    public static final long ERR_FILE_NOT_EXIST  = 0x10L; //指定的文件不存在 16
    public static final long ERR_BAD_KEY_TYPE    = 0x11L; //密钥类型错误 17
    public static final long ERR_CONTAINER_EXIST = 0x12L; //指定的容器已存在 18
    public static final long ERR_CONTAINER_NOT_EXIST = 0x13L; //指定的容器不存在 19
    public static final long ERR_INVALID_CONTAINER = 0x14L; //无效的容器 20
    public static final long ERR_NOT_INIT        = 0x15L; //未完成初始化 21
    public static final long ERR_LIST_DEV        = 0x16L; //枚举设备错误 22
    public static final long ERR_DEV_HANDLE      = 0x17L; //设备句柄错误 23
    public static final long ERR_DEV_NAME        = 0x18L; //设备名错误 24
    public static final long ERR_NO_DEV          = 0x19L; //无法找到设备 25
    public static final long ERR_DEVICE_OPEN     = 0x1aL; //打开设备失败 26
    public static final long ERR_FUNC_ADDRESS    = 0x1bL; //加载函数地址错误 27
    public static final long ERR_NO_MEMORY       = 0x1cL; //没有足够的内存 28
    public static final long ERR_BAD_PIN_LEN     = 0x1dL; //PIN码长度错误 29
    public static final long ERR_BAD_FILE_OFFSET = 0x1eL; //文件偏移错误 30
    public static final long ERR_SESSION_INDEX   = 0x1fL; //会话密钥索引错误 31
    public static final long ERR_USER_CANCEL     = 0x20L; //用户已取消 32
    public static final long ERR_OPEN_MUTEX      = 0x21L; //打开互斥错误 33
    public static final long ERR_NO_OPEN_DEV     = 0x22L; //无法找到已打开的设备 34
    public static final long ERR_NO_ABILITY_DATA = 0x23L; //未找到能力文件 35
    public static final long ERR_BAD_CARD_NAME   = 0x24L; //设备名错误 36
    public static final long ERR_BAD_FILESYSTEM  = 0x25L; //文件系统错误 37
    public static final long ERR_KEYTYPE_NO_SUITE = 0x26L; //指定的算法与密钥类型不匹配 38
    public static final long ERR_MULTI_DEVICE    = 0x27L; //不允许插入多个设备 39
    public static final long ERR_CALC            = 0x28L; // 计算错误 40
    public static final long ERR_NO_SN_BIND      = 0x29L; // 没有绑定SN 41
    public static final long ERR_DEV_DISABLE     = 0x30L; //设备错误 48
    /**
     * 54 and 55 are decimal, not hex. Together with 56 and 57 further down, they continue the run
     * that the ERROR_ constants start at 49.
     */
    public static final long ERR_DEV_NOT_OPEN    = 54L; //未打开设备
    public static final long ERR_DEV_OPEN_FAILED = 55L; //设备打开失败
    /**
     * 0x40 is 64. It is the largest small SDK detail, still far below any status word starting at
     * 0x6282.
     */
    public static final long ERR_NOT_EID_CARD    = 0x40L; //不是eID卡 64

    /**
     * 卡片应用层错误代码定义
     */
    public static final long ERR_APP_LOCK        = 0x9303L; //应用已被永久锁定
    /**
     * Card-layer values are the two-byte status words a card answers with (SW1 in the high byte,
     * SW2 in the low byte). They fit exactly into the detail half of a full code.
     */
    public static final long ERR_AUTHEN_METHOD_LOCKED = 0x6983L; //认证方法（个人密码）锁定
    public static final long ERR_NOT_SAFE        = 0x6982L; //安全状态不满足
    public static final long ERR_CMD_FILE_INCOM  = 0x6981L; //命令与文件结构不相容
    public static final long ERR_CMD_UN_ACCEPT   = 0x6901L; //(命令不接受)无效状态
    public static final long ERR_LC_OR_LE        = 0x6700L; //Lc或Le有错
    public static final long ERR_MEMORY          = 0x6581L; //内存错误
    public static final long ERR_FILE_SHORT      = 0x6282L; //文件长度<Le
    public static final long ERR_FILE_INVALID    = 0x6283L; //选择文件无效
    public static final long ERR_FCI_P2_INVALID  = 0x6284L; //FCI格式与P2指定的不符
    /**
     * 57 is an SDK value, not a status word. A status word reporting the remaining PIN tries
     * (0x63Cn) has no constant and is decoded by mask in getErrorDescription.
     */
    public static final long ERR_PIN_FAILED      = 57L; //PIN校验失败
    public static final long ERR_NODATA_OR_INVALID = 0x6300L; //无数据或导入的数据无效
    public static final long ERR_MAC_WRONG       = 0x9302L; //MAC无效
    public static final long ERR_ABNORMAL_CODE   = 0x9401L; //未知的异常错误
    public static final long ERR_KEY_NOTFOUND    = 0x9403L; //密钥未找到
    /**
     * 56 is a small SDK value like ERR_PIN_FAILED, placed among the status words but compared the
     * same way as the context-layer details.
     */
    public static final long ERR_CARD_LOCK       = 56L; //eID卡已被锁定

    //发送apdu指令时定位的错误码
    public static final long ERR_DATA_INVALID = 0x6984L;   //引用数据无效
    /**
     * More status words, returned when an APDU fails. Each one is matched by exact equality,
     * except ERR_LE_WRONG.
     */
    public static final long ERR_CONDITION_INVALID = 0x6985L;   //使用条件不满足
    public static final long ERR_NOT_EF    = 0x6986L; //不满足命令执行的条件(不是当前的EF)
    public static final long ERR_SAFE_MSG_MISSING = 0x6987L; //安全报文数据项丢失
    public static final long ERR_SAFE_MSG_WRONG = 0x6988L; //安全报文数据项不正确
    public static final long ERR_SAFE_MSG_NOT_SUPPORT = 0x6882L; //不支持安全报文
    public static final long ERR_DATA_PARAM_WRONG = 0x6A80L; //数据域参数不正确
    public static final long ERR_FUN_NOT_SUPPORT = 0x6A81L; //功能不支持
    public static final long ERR_FILE_MISSING = 0x6A82L;   //没有找到文件
    public static final long ERR_RECORD_MISSING = 0x6A83L; //没有找到记录
    public static final long ERR_NO_SPACE = 0x6a84L;       //没有足够的空间
    public static final long ERR_P1_P2_WRONG = 0x6A86L;    //P1,P2参数不正确
    public static final long ERR_DATA_MISSING = 0x6A88L;   //未找到引用数据
    public static final long ERR_GREATER_THAN_EF = 0x6B00L; //参数错误(偏移地址超出了EF)
    /**
     * Only the high byte of this value is compared, so it stands for the whole family
     * 0x6C00–0x6CFF. The low byte, which carries the length, is not printed.
     */
    public static final long ERR_LE_WRONG = 0x6C00L;       //6CXX长度错误(Le不正确,’XX’表示实际长度)
    public static final long ERR_INS_WRONG = 0x6D00L;      //不正确的INS
    public static final long ERR_CLA_WRONG = 0x6E00L;      //不正确的CLA
    public static final long ERR_DATA_WRONG = 0x6F00L;     //数据无效

    /**
     * Returns "layer ： detail" for any long. The result never throws. A code with an unknown base
     * and unknown detail yields 未知层 ： 未知错误码.
     */
    public static String getErrorDescription(long nErrorCode) {
        // The early return only applies to a whole code of 0 and gives the text with no layer
        // prefix. A base with a zero detail continues down the method and is handled below.
        if (nErrorCode == ERR_SUCCESS) return "操作成功";

        String strLayerName = "";

        // 0xFFFF0000 is an int literal with its sign bit set, so it widens to 0xFFFFFFFFFFFF0000L
        // and keeps every bit above bit 15. A code therefore matches a base only if nothing above
        // bit 31 is set. For 0xE0106A82L the result is 0xE0100000L.
        long nBaseCode = nErrorCode & 0xFFFF0000;
        // 0x0000FFFF widens to 0xFFFFL and keeps only the detail: 0xE0106A82L gives 0x6A82. A bare
        // status word passed without a base, such as 0x6A82, gets base 0 and is reported under
        // 未知层, but still receives its detail text.
        long nBaseDetail = nErrorCode & 0x0000FFFF;

        if (nBaseCode == ERR_BASE_CARD) {
            strLayerName = "卡片应用层 ";
        } else if (nBaseCode == ERR_BASE_CARDDEVICE) {
            strLayerName = "卡设备层 ";
        } else if (nBaseCode == ERR_BASE_CONTEXT) {
            strLayerName = "应用上下文环境层";
        } else if (nBaseCode == ERR_BASE_UAI) {
            strLayerName = "统一应用接口层 ";
        } else strLayerName = "未知层";

        String strDetail = "";

        // Branches are tested in order and the first match wins. The remaining-tries test is a bit
        // mask, not an equality: any detail whose bits include 0x63C0 lands there and prints its
        // low nibble, e.g. 0x63C2 gives 剩余错误次数为2. None of the status words checked after it, such
        // as 0x6282 or 0x6A82, contain those bits. Likewise 0x6C10 matches the Le branch by its
        // high byte. Anything unmatched ends at 未知错误码.
        if (nBaseDetail == ERR_SUCCESS) {
            // This branch is reached for a nonzero code whose low half is zero. For example,
            // 0xE0130000L gives the device layer name followed by 操作成功.
            strDetail = "操作成功";
        } else if (nBaseDetail == ERR_UNKNOWN) strDetail = "未知错误";
        else if(nBaseDetail == ERR_NOT_SUPPORT)
            strDetail = "函数不支持";
        else if(nBaseDetail == ERR_BAD_CARD_OBJ)
            strDetail = "卡对象错误";
        else if(nBaseDetail == ERR_BAD_CARDDEV_OBJ)
            strDetail = "卡设备对象错误";
        else if(nBaseDetail == ERR_INVALID_PARAM)
            strDetail = "参数错误";
        else if(nBaseDetail == ERR_BAD_LEN)
            strDetail = "数据长度错误";
        else if(nBaseDetail == ERR_BAD_ALG   )
            strDetail = "算法错误";
        else if(nBaseDetail == ERR_BAD_PADDING )
            strDetail = "填充或反填充错误";
        else if(nBaseDetail == ERR_BAD_IV )
            strDetail = "初始化向量错误";
        else if(nBaseDetail == ERR_BAD_KEY)
            strDetail = "密钥错误";
        else if(nBaseDetail == ERR_BAD_MODE)
            strDetail = "对称算法模式错误";
        else if(nBaseDetail == ERR_BAD_ROLE)
            strDetail = "错误的角色";
        else if(nBaseDetail == ERR_BAD_FILE_ID)
            strDetail = "文件ID错误";
        else if(nBaseDetail == ERR_BAD_DIR_NAME)
            strDetail = "目录名错误";
        else if(nBaseDetail == ERR_FILE_EXIST)
            strDetail = "指定的文件已存在";
        else if(nBaseDetail == ERR_FILE_NOT_EXIST)
            strDetail = "指定的文件不存在";
        else if(nBaseDetail == ERR_BAD_KEY_TYPE)
            strDetail = "密钥类型错误";
        else if(nBaseDetail == ERR_CONTAINER_EXIST)
            strDetail = "指定的容器已存在";
        else if(nBaseDetail == ERR_CONTAINER_NOT_EXIST)
            strDetail = "指定的容器不存在";
        else if(nBaseDetail == ERR_INVALID_CONTAINER)
            strDetail = "无效的容器";
        else if(nBaseDetail == ERR_NOT_INIT)
            strDetail = "未完成初始化";
        else if(nBaseDetail == ERR_LIST_DEV)
            strDetail = "枚举设备错误";
        else if(nBaseDetail == ERR_DEV_HANDLE)
            strDetail = "设备句柄错误";
        else if(nBaseDetail == ERR_DEV_NAME)
            strDetail = "设备名错误";
        else if(nBaseDetail == ERR_NO_DEV)
            strDetail = "无法找到设备";
        else if(nBaseDetail == ERR_DEVICE_OPEN)
            strDetail = "打开设备失败";
        else if(nBaseDetail == ERR_FUNC_ADDRESS)
            strDetail = "加载函数地址错误";
        else if(nBaseDetail == ERR_NO_MEMORY)
            strDetail = "没有足够的内存";
        else if(nBaseDetail == ERR_BAD_PIN_LEN)
            strDetail = "PIN码长度错误";
        else if(nBaseDetail == ERR_BAD_FILE_OFFSET)
            strDetail = "文件偏移错误";
        else if(nBaseDetail == ERR_SESSION_INDEX)
            strDetail = "会话密钥索引错误";
        else if(nBaseDetail == ERR_USER_CANCEL)
            strDetail = "用户已取消";
        else if(nBaseDetail == ERR_OPEN_MUTEX)
            strDetail = "打开互斥错误";
        else if(nBaseDetail == ERR_NO_OPEN_DEV)
            strDetail = "无法找到已打开的设备";
        else if(nBaseDetail == ERR_NO_ABILITY_DATA)
            strDetail = "未找到能力文件";
        else if(nBaseDetail == ERR_BAD_CARD_NAME)
            strDetail = "设备名错误";
        else if(nBaseDetail == ERR_BAD_FILESYSTEM)
            strDetail = "文件系统错误";
        else if(nBaseDetail == ERR_KEYTYPE_NO_SUITE)
            strDetail = "指定的算法与密钥类型不匹配";
        else if(nBaseDetail == ERR_MULTI_DEVICE)
            strDetail = "不允许插入多个设备";
        else if(nBaseDetail == ERR_CALC)
            strDetail = "计算错误";
        else if(nBaseDetail == ERR_NO_SN_BIND)
            strDetail = "没有绑定SN";
        else if(nBaseDetail == ERR_DEV_DISABLE)
            strDetail = "设备错误";
        else if(nBaseDetail == ERROR_READ_HASHMAP_FAILED)
            strDetail = "读取HashMap错误";
        else if(nBaseDetail == ERROR_READ_EID_NUM_FAILED)
            strDetail = "读取eID号错误";
        else if(nBaseDetail == ERROR_PADDING_TYPE)
            strDetail = "填充类型错误";
        else if(nBaseDetail == ERROR_PADDING_DATA_LENGTH)
            strDetail = "填充数据长度错误";
        else if(nBaseDetail == ERROR_UNPADDING_DATA)
            strDetail = "反填充数据错误";
        else if(nBaseDetail == ERR_DEV_NOT_OPEN)
            strDetail = "未打开设备";
        else if(nBaseDetail == ERR_DEV_OPEN_FAILED)
            strDetail = "设备打开失败";
        else if(nBaseDetail == ERR_CARD_LOCK)
            strDetail = "eID卡已被锁定";
        else if(nBaseDetail == ERR_PIN_FAILED)
            strDetail = "PIN校验失败";
        else if(nBaseDetail == ERR_NOT_EID_CARD)
            strDetail = "不是eID卡";
        else if((nBaseDetail & 0x63C0) == 0x63C0)
        strDetail = "剩余错误次数为" + String.format("%d", (nBaseDetail & 0xF) );
        else if(nBaseDetail == ERR_FILE_SHORT)
            strDetail = "文件长度<Le";
        else if(nBaseDetail == ERR_FILE_INVALID)
            strDetail = "选择文件无效";
        else if(nBaseDetail == ERR_FCI_P2_INVALID)
            strDetail = "FCI格式与P2指定的不符";
        else if(nBaseDetail == ERR_MEMORY)
            strDetail = "内存错误";
        else if(nBaseDetail == ERR_LC_OR_LE)
            strDetail = "Lc或Le有错";
        else if(nBaseDetail == ERR_SAFE_MSG_NOT_SUPPORT)
            strDetail = "不支持安全报文";
        else if(nBaseDetail == ERR_CMD_UN_ACCEPT)
            strDetail = "(命令不接受)无效状态";
        else if(nBaseDetail == ERR_CMD_FILE_INCOM)
            strDetail = "命令与文件结构不相容";
        else if(nBaseDetail == ERR_NOT_SAFE)
            strDetail = "安全状态不满足";
        else if(nBaseDetail == ERR_DATA_INVALID)
            strDetail = "引用数据无效";
        else if(nBaseDetail == ERR_CONDITION_INVALID)
            strDetail = "使用条件不满足";
        else if(nBaseDetail == ERR_NOT_EF)
            strDetail = "不满足命令执行的条件(不是当前的EF)";
        else if(nBaseDetail == ERR_SAFE_MSG_MISSING)
            strDetail = "安全报文数据项丢失";
        else if(nBaseDetail == ERR_SAFE_MSG_WRONG)
            strDetail = "安全报文数据项不正确";
        else if(nBaseDetail == ERR_DATA_PARAM_WRONG)
            strDetail = "数据域参数不正确";
        else if(nBaseDetail == ERR_FUN_NOT_SUPPORT)
            strDetail = "功能不支持";
        else if(nBaseDetail == ERR_FILE_MISSING)
            strDetail = "没有找到文件";
        else if(nBaseDetail == ERR_RECORD_MISSING)
            strDetail = "没有找到记录";
        else if(nBaseDetail == ERR_DATA_MISSING)
            strDetail = "未找到引用数据";
        else if(nBaseDetail == ERR_GREATER_THAN_EF)
            strDetail = "参数错误(偏移地址超出了EF)";
        else if(nBaseDetail == ERR_NO_SPACE)
            strDetail = "没有足够的空间";
        else if((nBaseDetail & 0xFF00) == ERR_LE_WRONG)
            strDetail = "6CXX长度错误(Le不正确,’XX’表示实际长度)";
        else if(nBaseDetail == ERR_INS_WRONG)
            strDetail = "不正确的INS";
        else if(nBaseDetail == ERR_CLA_WRONG)
            strDetail = "不正确的CLA";
        else if(nBaseDetail == ERR_DATA_WRONG)
            strDetail = "数据无效";
        else if(nBaseDetail == ERR_P1_P2_WRONG)
            strDetail = "P1,P2参数不正确";
        else if(nBaseDetail == ERR_MAC_WRONG)
            strDetail = "MAC无效";
        else if(nBaseDetail == ERR_APP_LOCK)
            strDetail = "应用已被永久锁定";
        else if(nBaseDetail == ERR_AUTHEN_METHOD_LOCKED)
            strDetail = "认证方法（个人密码）锁定";
        else if(nBaseDetail == ERR_NODATA_OR_INVALID)
            strDetail = "无数据或导入的数据无效";
        else if(nBaseDetail == ERR_ABNORMAL_CODE)
            strDetail = "未知的异常错误";
        else if(nBaseDetail == ERR_KEY_NOTFOUND)
            strDetail = "密钥未找到";
        else strDetail = "未知错误码";

        // The layer name, the separator and the detail are joined in that order. Three of the
        // layer names carry a trailing space, so 0xE0106A82L yields "卡片应用层  ： 没有找到文件", while a
        // context-layer code has a single space before the separator.
        return new StringBuilder().append(strLayerName).append(" ： ").
                append(strDetail).toString();
    }
}
