/*
 * Integer type codes stored in custom attachments; each constant must stay distinct.
 */
package com.torritix.beethoven.session.extension;

public interface CustomAttachmentType {

    int Guess = 0x01;
    int SnapChat = 0x02;
    int Sticker = 0x03;
    int RTS = 0x4;
    int RedPacket = 0x05;
    int OpenedRedPacket = 0x06;

    int WB = 0x63;

    int InsInvite = 0x62;

}
