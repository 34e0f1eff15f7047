/**
 * BaseScreen - base utility class for screens and game logic.
 * Provides screen size, images, music, key handling and helper methods.
 */
public abstract class BaseScreen {

    // 屏幕尺寸
    public static int screenWidth = 208;

    /**
     * screenWidth and screenHeight are mutable statics shared by every screen; drawClipped
     * restores the clip to this size and drawWrappedText derives its characters per line from
     * screenWidth, so changing them changes both.
     */
    public static int screenHeight = 208;

    /**
     * Checked by playMusic before any playback; turning it off does not stop a player that is
     * already running, which takes a call to stopMusic.
     */
    public static boolean soundEnabled; // 音乐开启状态

    private static int counterC; // 通用计数器

    /**
     * Single byte that loadData and saveData keep as the only content of record 1 in the record
     * store.
     */
    public static byte saveValue; // 保存数值

    /**
     * Holds at most one player at a time; playMusic closes the previous one before creating the
     * next, and stopMusic closes it and clears the reference.
     */
    private static javax.microedition.media.Player player = null;

    public static javax.microedition.lcdui.Font font = javax.microedition.lcdui.Font.getFont(
            javax.microedition.lcdui.Font.FACE_PROPORTIONAL, javax.microedition.lcdui.Font.STYLE_PLAIN,
            javax.microedition.lcdui.Font.SIZE_SMALL); // 字体对象
    /**
     * Measured once when the class loads, from the shared font, and used by drawWrappedText as the
     * width of one character when it splits lines.
     */
    private static int cjkCharWidth = font.charWidth('\u79d1'); // 汉字宽度
    /**
     * Per-instance generator, so randomInt needs a BaseScreen instance, unlike the static helpers.
     */
    private java.util.Random random = new java.util.Random();

    /**
     * 计算文本在当前字体下的宽度
     * 
     * @param text 文本
     * @return 文本宽度（像素）
     */
    public static int measureText(String text) {
        // Measures the whole string in one charsWidth call so the font accounts for every
        // character; ConfirmExitScreen uses the result to centre its question.
        return font.charsWidth(text.toCharArray(), 0, text.toCharArray().length);
    }

    /**
     * 音乐开启状态检查方法
     * 
     * @return 当前音乐开启状态
     */
    public static boolean isSoundOn() {
        return soundEnabled;
    }

    /**
     * 重置所有计数器
     */
    static void resetCounters() {
        // Clears the two text-paging fields used with drawWrappedText along with the private
        // counter, so a new text starts from zero length.
        textState = 0;
        textLength = 0;
        counterC = 0;
    }

    /**
     * 停止音乐播放
     * <p>
     * 停止当前播放的音乐并释放相关资源。
     * </p>
     */
    public static void stopMusic() {
        try {
            if (player != null) {
                // Exceptions from stop or close are swallowed, so the method returns quietly; the
                // reference is cleared only when both calls complete.
                player.stop(); // 停止播放
                player.close(); // 释放资源
                player = null; // 清空引用
            }
        } catch (Exception e) {
        }
    }

    /**
     * 播放音乐
     * <p>
     * 根据音乐文件名播放MIDI格式的音乐。
     * 自动处理资源加载和播放控制。
     * </p>
     * 
     * @param musicName 音乐文件名（不含扩展名）
     * @param loopCount 循环播放次数（-1表示无限循环）
     */
    protected final void playMusic(String musicName, int loopCount) {
        // With sound off the call does nothing and leaves any current player untouched.
        if (!soundEnabled)
            return;

        try {
            // Stopping and closing the previous player first keeps a single active player in the
            // shared field before it is replaced.
            if (player != null) {
                player.stop();
                player.close();
            }

            // Loads the file from the SFX resource folder with a .mid suffix and declares it as
            // MIDI; for example the name title becomes /SFX/title.mid.
            player = javax.microedition.media.Manager.createPlayer(
                    getClass().getResourceAsStream("/SFX/" + musicName + ".mid"),
                    "audio/midi");

            // Under the MMAPI player contract -1 loops without end and a positive count plays that
            // many times; prefetch acquires resources before start so playback can begin right
            // away.
            player.setLoopCount(loopCount);
            player.prefetch();
            player.start();
        } catch (Exception e) {
            // Any failure, including a missing resource, is only printed, so the caller gets no
            // signal that the music did not start.
            e.printStackTrace();
        }
    }

    /**
     * 按键码映射
     * <p>
     * 将数字键映射到游戏内部使用的方向键码。
     * </p>
     *
     * @param keyCode 原始按键码
     * @return 映射后的游戏按键码
     */
    protected static int mapKey(int keyCode) {
        // Keypad digits 2, 4, 6, 8 and 5 are folded onto the negative codes the game treats as up,
        // left, right, down and centre, so keypad and direction input share one path; every other
        // key is returned unchanged.
        switch (keyCode) {
            case '2':
                return -1; // 上
            case '4':
                return -3; // 左
            case '5':
                return -5; // 中
            case '6':
                return -4; // 右
            case '8':
                return -2; // 下
        }
        return keyCode;
    }

    /**
     * 更新游戏逻辑
     */
    public abstract void update();

    /**
     * 绘制屏幕内容
     * 
     * @param g 图形上下文
     */
    public abstract void paint(javax.microedition.lcdui.Graphics g);

    /**
     * 处理按键按下事件
     * 
     * @param keyCode 按键码
     */
    public abstract void keyPressed(int keyCode);

    /**
     * 分割绘制指定区域的图像
     * 
     * @param image  源图像
     * @param srcX   源图像中的列号
     * @param dstX   目标x坐标
     * @param dstY   目标y坐标
     * @param width  绘制宽度
     * @param height 绘制高度
     * @param srcY   源图像中的行号
     * @param g      图形上下文
     */
    static final void drawClipped(javax.microedition.lcdui.Image image,
            int srcX, int dstX, int dstY, int width, int height, int srcY,
            javax.microedition.lcdui.Graphics g) {

        // The current clip origin is saved so it can be put back after one cell is drawn.
        int clipX = g.getClipX();
        int clipY = g.getClipY();

        // 设置裁剪区域
        g.setClip(dstX, dstY, width, height);
        // The sheet is treated as a grid of width-by-height cells: shifting it left by srcX cells
        // and up by srcY cells puts the wanted cell under the clip. For srcX 3, width 6 and dstX
        // 40 the image starts at x 22, so its columns 18 to 23 show at 40 to 45. Anchor 20 is
        // TOP|LEFT.
        g.drawImage(image, dstX - srcX * width, dstY - srcY * height, 20);
        // The restored clip uses the saved origin with the full screen size as its extent.
        g.setClip(clipX, clipY, screenWidth, screenHeight);
    }

    /**
     * 加载图像资源
     * 
     * @param fileName 图像文件名
     * @return 加载的图像对象
     */
    static final javax.microedition.lcdui.Image loadImage(String fileName) {

        // Only the names listed here load from the resource root; every other name loads from the
        // Image folder, and both paths append .png.
        if (fileName.equals("bg") ||
                fileName.equals("bg2") ||
                fileName.equals("check1") ||
                fileName.equals("check2") ||
                fileName.equals("check3") ||
                fileName.equals("check1zi") ||
                fileName.equals("check2zi") ||
                fileName.equals("check3zi") ||
                fileName.equals("chongshi") ||
                fileName.equals("juqingok") ||
                fileName.equals("juqinglose") ||
                fileName.equals("goumaidj") ||
                fileName.equals("goumaisb") ||
                fileName.equals("sendOK") ||
                fileName.equals("sendNum")) {
            try {
                return javax.microedition.lcdui.Image.createImage("/" + fileName + ".png");
            } catch (Exception e) {
                // A missing root-level image is logged by name and yields null; the Image branch
                // prints the stack trace and also ends with null, so callers can receive null from
                // either path.
                System.out.println("找不到" + fileName);
                e.printStackTrace();
                return null;
            }
        } else {
            try {
                return javax.microedition.lcdui.Image.createImage("/Image/" + fileName
                        + ".png");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;

    }

    // SMS发送功能
    /** 目标手机号码 */
    private static String smsNumber = "10000000";

    /** 短信内容 */
    private static String smsPayload = "YOUR_SMS_CODE";

    /**
     * 发送SMS短信
     * <p>
     * 向指定号码发送预设内容的短信。
     * 自动处理连接和消息构建。
     * </p>
     * 
     * @return true表示发送成功，false表示发送失败
     */
    public static boolean sendSms() {
        try {
            // Opens a Wireless Messaging API connection addressed to smsNumber, builds a text
            // message carrying smsPayload and sends it. True is returned only after send and close
            // both return; any exception while opening, building or sending is printed and yields
            // false.
            javax.wireless.messaging.MessageConnection smsConn = (javax.wireless.messaging.MessageConnection) javax.microedition.io.Connector
                    .open("sms://"
                            + smsNumber);
            javax.wireless.messaging.TextMessage msg = (javax.wireless.messaging.TextMessage) smsConn.newMessage("text");
            msg.setPayloadText(smsPayload);
            smsConn.send(msg);
            smsConn.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 生成随机数
     * <p>
     * 生成0到指定值之间的随机整数。
     * 使用java.util.Random类实现。
     * </p>
     * 
     * @param bound 随机数上限
     * @return 0到bound-1之间的随机数
     */
    final int randomInt(int bound) {
        // Masking off the sign bit makes the raw int non-negative before the modulo, so the result
        // falls in 0 to bound-1 for a positive bound. For example nextInt -5 masks to 2147483643,
        // and 2147483643 % 10 is 3.
        return (this.random.nextInt() & 0x7FFFFFFF) % bound;
    }

    /**
     * 绘制多位数字
     * <p>
     * 将数字转换为位图数字并绘制到屏幕上。
     * 支持一到六位的数字。
     * </p>
     * 
     * @param graphics 图形上下文
     * @param number   要显示的数字
     * @param x        绘制起始x坐标
     * @param y        绘制起始y坐标
     * @param width    绘制宽度参数（当前未使用）
     * @param height   绘制高度参数（当前未使用）
     * @param digitImg 数字图片
     */
    static final void drawNumber(javax.microedition.lcdui.Graphics graphics,
            int number, int x, int y, int width, int height,
            javax.microedition.lcdui.Image digitImg) {

        // Each branch splits the number into decimal digits and draws them left to right as 6 by 8
        // cells from row 0 of the digit image, with the column index equal to the digit and each
        // digit 6 pixels right of the last. For 4725 the four-digit branch draws 4, 7, 2 and 5 at
        // x, x+6, x+12 and x+18. Values of a million or more match no branch and draw nothing;
        // width and height are ignored.
        if (number < 10) {
            // 一位数字
            drawClipped(digitImg, number, x, y, 6, 8, 0, graphics);
        } else if (number >= 10 && number < 100) {
            // 两位数字
            drawClipped(digitImg, number / 10, x, y, 6, 8, 0, graphics);
            drawClipped(digitImg, number % 10, x + 6, y, 6, 8, 0, graphics);
        } else if (number >= 100 && number < 1000) {
            // 三位数字
            drawClipped(digitImg, number / 100, x, y, 6, 8, 0, graphics);
            drawClipped(digitImg, number % 100 / 10, x + 6, y, 6, 8, 0, graphics);
            drawClipped(digitImg, number % 100 % 10, x + 12, y, 6, 8, 0, graphics);
        } else if (number >= 1000 && number < 10000) {
            // 四位数字
            drawClipped(digitImg, number / 1000, x, y, 6, 8, 0, graphics);
            drawClipped(digitImg, number % 1000 / 100, x + 6, y, 6, 8, 0, graphics);
            drawClipped(digitImg, number % 100 / 10, x + 12, y, 6, 8, 0, graphics);
            drawClipped(digitImg, number % 1000 % 100 % 10, x + 18, y, 6, 8, 0, graphics);
        } else if (number >= 10000 && number < 100000) {
            // 五位数字
            drawClipped(digitImg, number / 10000, x, y, 6, 8, 0, graphics);
            drawClipped(digitImg, number % 10000 / 1000, x + 6, y, 6, 8, 0, graphics);
            drawClipped(digitImg, number % 1000 / 100, x + 12, y, 6, 8, 0, graphics);
            drawClipped(digitImg, number % 100 / 10, x + 18, y, 6, 8, 0, graphics);
            drawClipped(digitImg, number % 10000 % 1000 % 100 % 10, x + 24, y, 6, 8, 0, graphics);
        } else if (number >= 100000 && number < 1000000) {
            // 六位数字
            drawClipped(digitImg, number / 100000, x, y, 6, 8, 0, graphics);
            drawClipped(digitImg, number % 100000 / 10000, x + 6, y, 6, 8, 0, graphics);
            drawClipped(digitImg, number % 10000 / 1000, x + 12, y, 6, 8, 0, graphics);
            drawClipped(digitImg, number % 1000 / 100, x + 18, y, 6, 8, 0, graphics);
            drawClipped(digitImg, number % 100 / 10, x + 24, y, 6, 8, 0, graphics);
            drawClipped(digitImg, number % 100000 % 10000 % 1000 % 100 % 10, x + 30, y, 6,
                    8, 0, graphics);
        }
    }

    static int textState; // drawWrappedText 返回的显示状态
    /** 当前显示的文本长度 */
    static int textLength;

    /**
     * 绘制自动换行文本
     * <p>
     * 将长文本自动分割并绘制到多行中（x坐标固定为5）。
     * 支持最多6行文本显示，自动处理换行逻辑。
     * </p>
     * 
     * @param graphics 图形上下文
     * @param text     要显示的文本
     * @param startX   起始x坐标（当前未使用）
     * @param width    绘制宽度参数（当前未使用）
     * @param startY   起始y坐标
     * @param param1   附加参数1（当前未使用）
     * @return 文本绘制状态：0=还有更多文本，1=单页显示完成，2=全部显示完成
     */
    static final byte drawWrappedText(javax.microedition.lcdui.Graphics graphics,
            String text, int startX, int width,
            int startY, int param1) {
        // 计算每行显示的汉字数量
        int charPerLine = screenWidth / BaseScreen.cjkCharWidth - 1;
        // currentPos stays 0, so every substring offset is a multiple of charPerLine from the
        // start of text. charPerLine above leaves one character of margin: with 12-pixel
        // characters, 208/12 is 17, minus one gives 16.
        int currentPos = 0; // 起始位置

        // 根据实际行数绘制
        int lines = (BaseScreen.textLength - 1) / charPerLine;

        // lines is the index of the last row that textLength reaches. With 16 per line and
        // textLength 40, (40-1)/16 is 2, so case 2 draws rows of 16, 16 and 8 characters at
        // startY, +20 and +40, always from x 5 whatever startX says. textLength 0 gives -1/16,
        // which Java truncates to 0, so an empty substring is drawn; a textLength beyond six full
        // rows matches no case and draws nothing.
        switch (lines) {
            case 0:
                // 1行文本
                graphics.drawSubstring(text, currentPos, BaseScreen.textLength,
                        5, startY, 0);
                break;
            // Every full row takes charPerLine characters and the last row takes the remainder,
            // textLength minus the characters already drawn, so a larger textLength on a later
            // call shows more of the text.
            case 1:
                // 2行文本
                graphics.drawSubstring(text, currentPos, charPerLine, 5, startY,
                        0);
                graphics.drawSubstring(text, currentPos + charPerLine,
                        BaseScreen.textLength - charPerLine, 5, startY + 20, 0);
                break;

            case 2:
                // 3行文本
                graphics.drawSubstring(text, currentPos, charPerLine, 5, startY,
                        0);
                graphics.drawSubstring(text, currentPos + charPerLine, charPerLine,
                        5, startY + 20, 0);
                graphics.drawSubstring(text, currentPos + charPerLine * 2,
                        BaseScreen.textLength - charPerLine * 2, 5, startY + 40, 0);
                break;

            case 3:
                // 4行文本
                graphics.drawSubstring(text, currentPos, charPerLine, 5, startY,
                        0);
                graphics.drawSubstring(text, currentPos + charPerLine, charPerLine,
                        5, startY + 20, 0);
                graphics.drawSubstring(text, currentPos + charPerLine * 2,
                        charPerLine, 5, startY + 40, 0);
                graphics.drawSubstring(text, currentPos + charPerLine * 3,
                        BaseScreen.textLength - charPerLine * 3, 5, startY + 60, 0);
                break;
            case 4:
                // 5行文本
                graphics.drawSubstring(text, currentPos, charPerLine, 5, startY,
                        0);
                graphics.drawSubstring(text, currentPos + charPerLine, charPerLine,
                        5, startY + 20, 0);
                graphics.drawSubstring(text, currentPos + charPerLine * 2,
                        charPerLine, 5, startY + 40, 0);
                graphics.drawSubstring(text, currentPos + charPerLine * 3,
                        charPerLine, 5, startY + 60, 0);
                graphics.drawSubstring(text, currentPos + charPerLine * 4,
                        BaseScreen.textLength - charPerLine * 4, 5, startY + 80, 0);
                break;

            case 5:
                // 6行文本
                graphics.drawSubstring(text, currentPos, charPerLine, 5, startY,
                        0);
                graphics.drawSubstring(text, currentPos + charPerLine, charPerLine,
                        5, startY + 20, 0);
                graphics.drawSubstring(text, currentPos + charPerLine * 2,
                        charPerLine, 5, startY + 40, 0);
                graphics.drawSubstring(text, currentPos + charPerLine * 3,
                        charPerLine, 5, startY + 60, 0);
                graphics.drawSubstring(text, currentPos + charPerLine * 4,
                        charPerLine, 5, startY + 80, 0);
                graphics.drawSubstring(text, currentPos + charPerLine * 5,
                        BaseScreen.textLength - charPerLine * 5, 5, startY + 100, 0);
                // Once the switch ends, 2 means textLength covers the whole text and is tested
                // first, so a text ending exactly on a full page reports 2; 1 means six full rows,
                // such as 96 with 16 per line; anything else gives 0.
                break;
        }

        // 返回显示状态
        if (currentPos + BaseScreen.textLength == text.length()) {
            // 文本已全部显示完
            return 2;
        } else if (BaseScreen.textLength == charPerLine * 5 + charPerLine) {
            // 当前页6行已显示满
            return 1;
        } else {
            // 当前页尚未显示满
            return 0;
        }
    }

    /**
     * 加载保存的游戏数据
     * <p>
     * 从RMS（Record Management System）读取保存数值，
     * 读取失败时创建新记录并将保存数值初始化为0。
     * </p>
     */
    public static void loadData() {
        javax.microedition.rms.RecordStore recordStore = null;
        // Starts true and is cleared by any exception while opening the store, reading record 1 or
        // decoding its first byte.
        boolean dataLoaded = true;

        try {
            // The store is opened without create, so on a first run this throws and control falls
            // through to the creation branch below.
            recordStore = javax.microedition.rms.RecordStore.openRecordStore("zsy_2", false);
            byte[] data = recordStore.getRecord(1);
            java.io.ByteArrayInputStream byteIn = new java.io.ByteArrayInputStream(
                    data);
            java.io.DataInputStream dataIn = new java.io.DataInputStream(byteIn);

            // Only the first byte of the record is read; any further bytes are ignored.
            saveValue = dataIn.readByte(); // 读取保存数值

            dataIn.close();
            byteIn.close();
        } catch (Exception e) {
            dataLoaded = false;
        } finally {
            // The store is closed in finally even after a failed read, so the open is balanced
            // before the store is opened again below.
            try {
                if (recordStore != null) {
                    recordStore.closeRecordStore();
                }
            } catch (Exception e) {
            }
        }

        // After any read failure the store is opened with create allowed and a record holding 0 is
        // added; in a freshly created store RMS gives that record ID 1, the ID that both load and
        // save use. saveValue is set to 0 before the write, so it stays 0 in memory even if adding
        // the record fails.
        if (!dataLoaded) {
            try {
                recordStore = javax.microedition.rms.RecordStore.openRecordStore("zsy_2", true);
                java.io.ByteArrayOutputStream byteOut = new java.io.ByteArrayOutputStream();
                java.io.DataOutputStream dataOut = new java.io.DataOutputStream(byteOut);

                // 初始化数据
                saveValue = 0;

                dataOut.writeByte(saveValue);

                byte[] data = byteOut.toByteArray();
                recordStore.addRecord(data, 0, data.length);

                byteOut.close();
                dataOut.close();
                recordStore.closeRecordStore();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 保存游戏数据
     * <p>
     * 将当前保存数值写入RMS。
     * </p>
     */
    public static void saveData() {
        javax.microedition.rms.RecordStore recordStore = null;
        java.io.ByteArrayOutputStream byteOutputStream = null;
        java.io.DataOutputStream dataOutputStream = null;

        try {
            // Opening without create means saving depends on the store made by loadData; if it is
            // absent the exception is printed and nothing is stored.
            recordStore = javax.microedition.rms.RecordStore
                    .openRecordStore("zsy_2", false);
            byteOutputStream = new java.io.ByteArrayOutputStream();
            dataOutputStream = new java.io.DataOutputStream(byteOutputStream);

            // 准备保存的数据
            dataOutputStream.writeByte(saveValue);

            // 更新RMS记录
            byte[] dataToSave = byteOutputStream.toByteArray();
            // setRecord replaces record 1 in place instead of adding, so the store keeps a single
            // record holding the one byte of saveValue.
            recordStore.setRecord(1, dataToSave, 0, dataToSave.length);
            byteOutputStream.close();
            dataOutputStream.close();
            recordStore.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
