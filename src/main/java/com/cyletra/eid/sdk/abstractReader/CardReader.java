package com.cyletra.eid.sdk.abstractReader;

import com.cyletra.eid.sdk.data.ByteResult;

/**
 * 卡片读取器的抽象类，通过它可以取得对智能卡的操作权。
 * <p>要对卡进行操作，必须先调用{@link #Lock()}进行加锁操作。当对卡完成操作后，
 * 可调用{@link #Unlock()}解锁。
 */
public abstract class CardReader {
    private Object deviceHandle = 0;

    /**
     * Stays null until a subclass assigns it. GetCardATS returns this same array, so a caller that
     * changes it changes the reader's value.
     */
    public byte[] arrATS = null; // 卡片ATS的值

    /**
     * 构造函数
     * @param deviceHandle 卡片读取器的设备句柄，需要强转为实际的类型才能使用
     */
    public CardReader(Object deviceHandle) {
        // Stored as given, with no check. GetDeviceHandle returns this same object, and the caller
        // must cast it to the real handle type.
        this.deviceHandle = deviceHandle;
    }

    /**
     * 打开卡片读取器
     * @see CardReader#CloseDevice
     */
    public abstract long OpenDevice();

    /**
     * 关闭卡片读取器
     * @see CardReader#OpenDevice
     */
    public abstract long CloseDevice();

    /**
     * 锁定卡片，在调用卡片读取器的所有操作前均应首先调用此函数对卡片进行锁定
     */
    public abstract long Lock();

    /**
     * 解锁卡片，完成对卡片的所有操作后，应调用此函数以解锁卡片
     */
    public abstract long Unlock();

    /**
     * 执行复位操作
     */
    public abstract long Reset();

    /**
     * 获取卡片读取器的设备状况
     * @return 当前设备的状况
     */
    public abstract long GetDeviceState();

    /**
     * 向卡片发送一条命令
     * @param arrApdu 待发送的命令的缓冲区
     * @param arrRecvData 返回卡片应答数据
     * @param arrStatusWord 返回卡片状态字
     * @return 执行结果
     */
    public abstract long SendApdu(byte[] arrApdu, ByteResult arrRecvData, ByteResult arrStatusWord);

    /**
     * 取得卡片的ATS值
     * @return 卡片的ATS的值，存放在一个byte数组中{@link #arrATS}
     */
    public byte[] GetCardATS() { return arrATS; }

    /**
     * 取得设备的句柄
     * @return 设备句柄
     */
    public Object GetDeviceHandle() { return deviceHandle; }
}
