/**
 * 退出确认界面 负责显示退出确认对话框 - 处理用户的选择
 */
public final class ConfirmExitScreen {
    /**
     * Five images are loaded once in the constructor and drawn by paint: yes and no label the soft
     * keys for the first question, while last, sure and exit make up the second.
     */
    private javax.microedition.lcdui.Image lastImage = null; // 最终确认图片
    private javax.microedition.lcdui.Image yesImage;
    private javax.microedition.lcdui.Image noImage;
    private javax.microedition.lcdui.Image exitImage;
    private javax.microedition.lcdui.Image sureImage;

    // 状态常量
    private int state; // 界面状态
    private static final int STATE_CONFIRM = 1; // 确认状态
    private static final int STATE_FINAL_CONFIRM = 2; // 最终确认状态

    /**
     * Terminal state: paint draws only the black background and handleKey ignores every key, so
     * nothing changes after result is set.
     */
    private static final int STATE_RESULT = 10; // 结果状态

    // 按键常量（左软键 / 右软键）
    private static final int KEY_CONFIRM = -6;
    private static final int KEY_CANCEL = -7;

    // 结果常量
    public static final int RESULT_NONE = 0; // 尚未选择
    public static final int RESULT_CANCEL = 1; // 在确认界面选择了"否"
    public static final int RESULT_SURE = 2; // 在最终确认界面按了左软键
    public static final int RESULT_EXIT = 3; // 在最终确认界面按了右软键

    /**
     * Stays RESULT_NONE until handleKey reaches the result state; each path sets it once, because
     * keys are ignored after that.
     */
    public int result = RESULT_NONE;

    /**
     * 构造函数
     */
    public ConfirmExitScreen() {
        // 加载必要的图片资源
        lastImage = BaseScreen.loadImage("last");
        yesImage = BaseScreen.loadImage("yes");
        noImage = BaseScreen.loadImage("no");
        exitImage = BaseScreen.loadImage("exit");
        sureImage = BaseScreen.loadImage("sure");

        state = STATE_CONFIRM; // 初始状态为确认状态
    }

    /**
     * 处理按键事件
     * 
     * @param key 按键码
     */
    public final void handleKey(int key) {
        // 根据当前状态和按键处理逻辑
        switch (state) {
            // The left soft key moves to the final question and the right one cancels at once; any
            // other key leaves the state unchanged.
            case STATE_CONFIRM:
                // 按键处理
                if (key == KEY_CONFIRM) {
                    state = STATE_FINAL_CONFIRM; // 进入最终确认状态
                } else if (key == KEY_CANCEL) {
                    // 取消退出
                    state = STATE_RESULT;
                    result = RESULT_CANCEL;
                }
                break;
            // In the final question both soft keys end the dialog, left giving RESULT_SURE and
            // right RESULT_EXIT, so the owner tells them apart only by result.
            case STATE_FINAL_CONFIRM:
                // 按键处理
                if (key == KEY_CONFIRM) {
                    // 标记为结果处理中
                    state = STATE_RESULT;
                    result = RESULT_SURE;
                } else if (key == KEY_CANCEL) {
                    // 标记为结果处理中
                    state = STATE_RESULT;
                    result = RESULT_EXIT;
                }
                break;
        }
    }

    /**
     * 渲染退出确认界面
     * 
     * @param g 图形上下文
     */
    public final void paint(javax.microedition.lcdui.Graphics g) {
        // 清除背景
        g.setColor(0);
        // The whole screen is cleared to black on every paint, so the result state shows an empty
        // black screen.
        g.fillRect(0, 0, BaseScreen.screenWidth, BaseScreen.screenHeight);

        // 根据当前状态绘制相应的界面
        switch (state) {
            case STATE_CONFIRM:
                // 绘制确认退出界面
                g.setColor(0xFFFFFF);
                String question = "确定要退出游戏吗？";
                int textWidth = BaseScreen.measureText(question);
                // The question is centred horizontally from its measured width, with its top at
                // mid-height; a 108-pixel string on the 208-pixel screen starts at x 50.
                g.drawString(question, (BaseScreen.screenWidth - textWidth) / 2, BaseScreen.screenHeight / 2, 0);
                // 绘制确认按钮和取消按钮
                g.drawImage(yesImage, 0, BaseScreen.screenHeight - yesImage.getHeight(), 0);
                // The no image sits in the bottom-right corner, mirroring yes at the bottom left.
                g.drawImage(noImage, BaseScreen.screenWidth - noImage.getWidth(),
                        BaseScreen.screenHeight - noImage.getHeight(), 0);
                break;

            case STATE_FINAL_CONFIRM:
                // 绘制最终确认界面
                g.drawImage(lastImage,
                        (BaseScreen.screenWidth - lastImage.getWidth()) / 2,
                        (BaseScreen.screenHeight - lastImage.getHeight()) / 2,
                        0);
                // sure and exit label the two soft keys in the same corners as yes and no, below
                // the centred last image.
                g.drawImage(sureImage, 0, BaseScreen.screenHeight - sureImage.getHeight(), 0);
                g.drawImage(exitImage, BaseScreen.screenWidth - exitImage.getWidth(),
                        BaseScreen.screenHeight - exitImage.getHeight(), 0);
                break;
        }
    }

    /**
     * 释放资源
     */
    public final void releaseImages() {
        // 释放所有加载的图片资源
        lastImage = null;
        // Dropping the references lets the images be collected; paint in either drawing state
        // would then reach null images, so this call belongs after the dialog is finished.
        yesImage = null;
        noImage = null;
        exitImage = null;
        sureImage = null;
    }
}
