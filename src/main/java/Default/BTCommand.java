/*
 * Encodes each game event as one message on a shared Bluetooth protocol stream and sends it to the
 * other player. Every sender follows the same sequence: open a segment, write a command byte taken
 * from Common, write that command's fixed-width fields, then flush. The receiving side must read
 * the fields back in exactly this order and at these widths. The static protocol field must be
 * assigned before any method is called. An IOException is only logged and printed, so callers
 * carry on as though the message went out.
 */
package Default;

import com.raldania.bluetooth.BlueToothProtocol;
import com.raldania.bluetooth.Log;

import java.io.IOException;

public class BTCommand {
    /**
     * Shared by every static sender in this class; none of them checks it for null.
     */
    public static BlueToothProtocol protocol;		//蓝牙协议数据流
    
    /**
     * Nothing to set up, because all state and behaviour here is static.
     */
    public BTCommand() {
    	
    }
    
    /**
     * Sends the BT_RUN command followed by a direction byte of 0; BT_GORIGHT sends the same
     * command with 1, so the receiver tells them apart only by the second byte.
     */
    public static void BT_GOLEFT() {
    	try {
    		// newSegment comes first and flush comes last in every sender, so each event is
    		// written between its own newSegment and flush.
    		protocol.newSegment();
    		protocol.writeByte(Common.BT_RUN);
    		protocol.writeByte((byte) 0);
    		protocol.flush();
    	} catch (IOException e) {
    		Log.log("BT_GOLEFT_error");
    		e.printStackTrace();
    	}
    }
    
    /**
     * Same two-byte layout as BT_GOLEFT, with direction byte 1.
     */
    public static void BT_GORIGHT() {
    	try {
    		protocol.newSegment();
    		protocol.writeByte(Common.BT_RUN);
    		protocol.writeByte((byte) 1);
    		protocol.flush();
    	} catch (IOException e) {
    		Log.log("BT_GORIGHT_error");
    		e.printStackTrace();
    	}
    }
    
    /**
     * The jump messages carry no payload, and the six jump variants differ only in their command
     * constant.
     */
    public static void BT_JUMP_LEFT() {
    	try {
    		protocol.newSegment();
    		protocol.writeByte(Common.BT_JUMP_LEFT);
    		protocol.flush();
    	} catch (IOException e) {
    		Log.log("BT_JUMP_HIGH error");
    		e.printStackTrace();
    	}
    }
    
    public static void BT_JUMP_HIGH_LEFT() {
    	try {
    		protocol.newSegment();
    		protocol.writeByte(Common.BT_JUMP_HIGH_LEFT);
    		protocol.flush();
    	} catch (IOException e) {
    		Log.log("BT_JUMP_HIGH error");
    		e.printStackTrace();
    	}
    }
    
    public static void BT_JUMP_RIGHT() {
    	try {
    		protocol.newSegment();
    		protocol.writeByte(Common.BT_JUMP_RIGHT);
    		protocol.flush();
    	} catch (IOException e) {
    		Log.log("BT_JUMP_HIGH error");
    		e.printStackTrace();
    	}
    }
    
    public static void BT_JUMP_HIGH_RIGHT() {
    	try {
    		protocol.newSegment();
    		protocol.writeByte(Common.BT_JUMP_HIGH_RIGHT);
    		protocol.flush();
    	} catch (IOException e) {
    		Log.log("BT_JUMP_HIGH error");
    		e.printStackTrace();
    	}
    }
    
    public static void BT_JUMP() {
    	try {
    		protocol.newSegment();
    		protocol.writeByte(Common.BT_JUMP);
    		protocol.flush();
    	} catch (IOException e) {
    		Log.log("BT_JUMP_HIGH error");
    		e.printStackTrace();
    	}
    }
    
    public static void BT_JUMP_HIGH() {
    	try {
    		protocol.newSegment();
    		protocol.writeByte(Common.BT_JUMP_HIGH);
    		protocol.flush();
    	} catch (IOException e) {
    		Log.log("BT_JUMP_HIGH error");
    		e.printStackTrace();
    	}
    }
    
    //发送开火事件
    public static void BT_FIRE(short type) {
    	// Layout: the command byte, then the short weapon type.
    	try {
    		protocol.newSegment();
    		protocol.writeByte(Common.BT_FIRE);
    		protocol.writeShort(type);
    		protocol.flush();
    	} catch (IOException e) {
    		Log.log("BT_FIRE error");
    		e.printStackTrace();
    	}
    }
    
    //对方受伤
    public static void BT_HURT(short type, byte hurtType) {
    	// Layout: the command byte, the short type, then the hurtType byte, in that order.
    	try {
    		protocol.newSegment();
    		protocol.writeByte(Common.BT_HURT);
    		protocol.writeShort(type);
    		protocol.writeByte(hurtType);
    		protocol.flush();
    	} catch (IOException e) {
    		Log.log("BT_FIRE error");
    		e.printStackTrace();
    	}
    }
    
    // 切换枪
    public static void BT_CHANGE_GUN(byte isWeaponType2, byte type)
    {
    	// Layout: the command byte, the isWeaponType2 byte, then the type byte.
    	try {
    		protocol.newSegment();
    		protocol.writeByte(Common.BT_CHANGE_GUN);
    		protocol.writeByte(isWeaponType2);
    		protocol.writeByte(type);
    		protocol.flush();
    	} catch(IOException e) {
    		Log.log("BT_CHANGE_GUN error");
    		e.printStackTrace();
    	}
    }
    
    // 添加子弹
    public static void BT_ADD_AMMO(int amount, byte isWeaponType2)
    {
    	// The amount is written as a full int, followed by the isWeaponType2 byte.
    	try {
    		protocol.newSegment();
    		protocol.writeByte(Common.BT_ADD_AMMO);
    		protocol.writeInt(amount);
    		protocol.writeByte(isWeaponType2);
    		protocol.flush();
    	} catch(IOException e) {
    		Log.log("BT_ADD_AMMO error");
    		e.printStackTrace();
    	}
    }
    
    // 添加血量
    public static void BT_ADD_BLOOD(int blood, byte force)
    {
    	// Layout: the command byte, the blood value as an int, then the force byte.
    	try {
    		protocol.newSegment();
    		protocol.writeByte(Common.BT_ADD_BLOOD);
    		protocol.writeInt(blood);
    		protocol.writeByte(force);
    		protocol.flush();
    	} catch(IOException e) {
    		Log.log("BT_ADD_BLOOD error");
    		e.printStackTrace();
    	}
    }
    
    // 同步位置
    public static void BT_SYN_POS()
    {
    	// Read outside the try block, so only I/O failures are caught.
    	Player hero = GameCanvas.hero;
    	try {
    		protocol.newSegment();
    		protocol.writeByte(Common.BT_SYN_POS);
    		// Fixed part of the message: x, y and blood as ints, then ammo as a short.
    		protocol.writeInt(hero.actor.get_x());
    		protocol.writeInt(hero.actor.get_y());
    		protocol.writeInt(hero.get_Blood());
    		protocol.writeShort(hero.get_Ammo());
    		// Platform data is appended only when the Bluetooth mode is 0. Otherwise the message
    		// ends after the ammo value.
    		if(GameCanvas.getBTMode() == 0) {
    			// 同步平台位置
    			Platform[] platform = GameCanvas.map.get_platform();
    			// If the platform array is null, no count is written and the message ends after
    			// ammo.
    			if(platform != null) {
    				// The count is the full array length, including null slots. Null slots add no
    				// coordinates, so length 3 with one null slot writes 3 followed by two x,y
    				// pairs.
    				protocol.writeInt(platform.length);
    				for(int i = 0; i < platform.length; i++) {
                        if (platform[i] == null){
                            continue;
                        }
                        protocol.writeInt(platform[i].actor.get_x());
                        protocol.writeInt(platform[i].actor.get_y());
                    }
    			}
    		}
    		protocol.flush();
    	} catch (IOException e) {
    		Log.log("BT_SYN_POS error");
    		e.printStackTrace();
    	}
    }
    
    // 创建道具
    public static void BT_CREATE_PROP(int type, byte x, byte y)
    {
    	// The prop type is an int, but x and y are single bytes, so each coordinate must fit in
    	// -128..127.
    	try {
    		protocol.newSegment();
    		protocol.writeByte(Common.BT_CREATE_PROP);
    		protocol.writeInt(type);
    		protocol.writeByte(x);
    		protocol.writeByte(y);
    		protocol.flush();
    	} catch (IOException e) {
    		Log.log("BT_SYN_POS error");
    		e.printStackTrace();
    	}
    }
    
    //抓到对方的旗
    public static void BT_CAPTRUE_FLAG(byte flag_type)
    {
    	// Layout: the command byte, then the flag_type byte.
    	try {
    		protocol.newSegment();
    		protocol.writeByte(Common.BT_CAPTRUE_FLAG);
    		protocol.writeByte(flag_type);
    		protocol.flush();
    	} catch (IOException e) {
    		Log.log("BT_SYN_POS error");
    		e.printStackTrace();
    	}
    }
    
    /**
     * Same layout as BT_CAPTRUE_FLAG but with the BT_SEND_FLAG command.
     */
    public static void BT_SEND_FLAG(byte flag_type)
    {
    	try {
    		protocol.newSegment();
    		protocol.writeByte(Common.BT_SEND_FLAG);
    		protocol.writeByte(flag_type);
    		protocol.flush();
    	} catch (IOException e) {
    		Log.log("BT_SYN_POS error");
    		e.printStackTrace();
    	}
    }
    
        
    //我自己死掉了
    public static void BT_DIE()
    {
    	// Command byte only; it carries no position or cause.
    	try {
    		protocol.newSegment();
    		protocol.writeByte(Common.BT_DIE);
    		protocol.flush();
    	} catch (IOException e) {
    		Log.log("BT_SYN_POS error");
    		e.printStackTrace();
    	}
    }
    
    // 清除道具
    public static void BT_CLEAR_PROP(int propID)
    {
    	// Uses the BTG_CLEAR_PROP constant as its command byte, followed by the int prop id.
    	try {
    		protocol.newSegment();
    		protocol.writeByte(Common.BTG_CLEAR_PROP);
    		protocol.writeInt(propID);
    		protocol.flush();
    	} catch (IOException e) {
    		Log.log("BT_SYN_POS error");
    		e.printStackTrace();
    	}
    }
    
    // 通知双方开始游戏
    public static void BT_START_GAME(int gamemode, int map_id, int key_s, int key_e)
    {
    	// Four ints in fixed order: gamemode, map_id, key_s, key_e.
    	try {
    		protocol.newSegment();
    		protocol.writeByte(Common.BT_START_GAME);
    		protocol.writeInt(gamemode);
    		protocol.writeInt(map_id);
    		protocol.writeInt(key_s);
    		protocol.writeInt(key_e);
    		protocol.flush();
    	} catch (IOException e) {
    		Log.log("BT_START_GAME error");
    		e.printStackTrace();
    	}
    }
    
    /**
     * 将NPC者杀死
     */
    public static void BT_KILL_NPC(int npc_id)
    {
    	// Layout: the command byte, then the int npc id.
    	try {
    		protocol.newSegment();
    		protocol.writeByte(Common.BT_KILL_NPC);
    		protocol.writeInt(npc_id);
    		protocol.flush();
    	} catch (IOException e) {
    		Log.log("BT_START_GAME error");
    		e.printStackTrace();
    	}
    }
    
    /**
     * 跳下平台
     */
    public static void BT_JUMP_DOWN()
    {
    	// Command byte only.
    	try {
    		protocol.newSegment();
    		protocol.writeByte(Common.BT_JUMP_DOWN);
    		protocol.flush();
    	} catch (IOException e) {
    		Log.log("BT_JUMP_DOWN error");
    		e.printStackTrace();
    	}
    }
    
    /**
     * 加速
     */
    public static void BT_ADD_SPEED()
    {
    	// Command byte only; the message carries no speed value.
    	try {
    		protocol.newSegment();
    		protocol.writeByte(Common.BT_ADD_SPEED);
    		protocol.flush();
    	} catch (IOException e) {
    		Log.log("BT_ADD_SPEED error");
    		e.printStackTrace();
    	}
    }
    
    /**
     * 离开游戏
     */
    public static void BT_LEAVE_GAME(boolean type)
    {
    	// The boolean is written with writeBoolean directly after the command byte.
    	try {
    		protocol.newSegment();
    		protocol.writeByte(Common.BT_LEAVE_GAME);
    		protocol.writeBoolean(type);
    		protocol.flush();
    	} catch (IOException e) {
    		Log.log("BT_LEAVE_GAME error");
    		e.printStackTrace();
    	}
    }
    
    /**
     * 游戏暂停
     */
    public static void BT_PAUSE_GAME(boolean flag)   // 游戏暂停
    {
    	// The flag is written as a boolean after the command byte, as in BT_LEAVE_GAME.
    	try {
    		protocol.newSegment();
    		protocol.writeByte(Common.BT_PAUSE_GAME);
    		protocol.writeBoolean(flag);
    		protocol.flush();
    	} catch (IOException e) {
    		Log.log("BT_PAUSE_GAME error");
    		e.printStackTrace();
    	}
    }
}
