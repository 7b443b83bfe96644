/*
 * Holds one shared set of screen positions and sizes for the game layout, all derived from the
 * libGDX window size. The public fields stay zero until refresh runs computeLayout. computeLayout
 * reads Gdx.graphics, so libGDX graphics must be ready first. Call refresh again after the screen
 * size changes. Callers read the fields directly.
 */
package app.account;

import com.badlogic.gdx.Gdx;

public class LayoutMetrics {
    private static LayoutMetrics instance = null;
    public float originX, originY;
    public float screenHeight, screenWidth;
    public float boardLeft, boardTop, boardWidth, boardHeight;
    public float halfWidth, halfScreenX, halfWidthLeft;
    public float marginY, smallGapY;
    public float hudStartX, hudStartY, hudEndY, hudLeftX, hudEndX, hudBottomY, hudMargin, hudPadding, hudMaxWidth;
    /**
     * Fixed values of 150 and 30, set in computeLayout and not derived from the screen.
     */
    public float hudDelayMs, hudOffsetMs;
    public float tailX, tailY, tailWidth;
    public float panelLeft, panelY, panelWidth, panelHeight, panelInnerHeight;
    public float cardLeft, cardBottom, cardWidth, cardHeight, cardWidthUnit, cardGap;
    public float trackTop, trackHeight, zeroOffset;
    public float slotTop, slotRight, slotHeight, slotGap;
    public float pickerLeft, pickerTop, pickerSize, pickerInner;
    public float dialogHeight, dialogInnerHeight;
    public float pieceSize, halfPiece, buttonSize, smallGap, largeGap, iconSize;
    public float headerY, bottomRowY, rightColumnX, labelX, textLeft, buttonRightX;
    public float headerBottom, footerY, scoreY, scoreBaseY, headerEndY, iconRightX, iconOffsetX, iconInset;
    public float textEndX, rightColumnEndX, bottomRowEndY, labelEndX;
    public float pickerCenterYRaw, pickerCenterY;
    public float sliderX;
    public float sliderY;
    public float sliderYAlt;

    private LayoutMetrics() {
    }

    public static LayoutMetrics getInstance() {
        if (instance == null) {
            instance = new LayoutMetrics();
        }
        return instance;
    }

    // Derives every position and size from the current screen dimensions.
    private void computeLayout() {
        // Later lines reuse earlier results, so the order of assignments matters. For example,
        // labelX needs cardLeft, cardWidth and pieceSize first.
        screenWidth = Gdx.graphics.getWidth();
        screenHeight = Gdx.graphics.getHeight();
        // On a 1920x1080 screen the board is 1280x720, with boardLeft 320.
        boardWidth = screenWidth / 1.5f;
        boardHeight = screenHeight / 1.5f;
        boardLeft = (screenWidth - boardWidth) / 2f;
        // Divided by 1.5 rather than 2: the spare 360 gives boardTop 240, not the 180 that
        // centring would give.
        boardTop = (screenHeight - boardHeight) / 1.5f;
        halfWidth = screenWidth / 2f;
        smallGapY = screenHeight / 15f;
        halfWidthLeft = (screenWidth - halfWidth) / 2f;
        marginY = screenHeight / 12f;
        panelWidth = screenWidth * 7f / 12f;
        panelY = screenHeight / 7f;
        panelLeft = (screenWidth - panelWidth) / 2f;
        originX = 0f;
        // cardWidth is 4.5/12 of the width, 720 on a 1920 screen, so cardLeft is 600 and the card
        // is centred horizontally.
        cardWidth = screenWidth * 4.5f / 12f;
        cardHeight = screenHeight / 7f;
        cardLeft = (screenWidth - cardWidth) / 2f;
        cardBottom = screenHeight - cardHeight;
        trackHeight = screenHeight * 4.5f / 7f;
        cardGap = screenWidth / 12f;
        originY = 0f;
        trackTop = (screenHeight - trackHeight) / 2f;
        slotGap = screenWidth / 12f;
        slotHeight = screenHeight * 4.5f / 7f;
        slotRight = screenWidth - slotGap;
        slotTop = (screenHeight - slotHeight) / 2f;
        iconSize = screenHeight / 15f;
        buttonSize = screenWidth / 5f;
        // pieceSize scales with height only (1080/6 = 180), while buttonSize scales with width
        // only (1920/5 = 384).
        pieceSize = screenHeight / 6f;
        cardWidthUnit = pieceSize;
        textLeft = panelLeft + screenWidth / 50f;
        zeroOffset = 0f;
        // With the sample numbers, 600 + 720 - 180 + 38.4 = 1178.4. That is one piece in from the
        // card's right edge plus a 1/50-width gap.
        labelX = cardLeft + cardWidth - pieceSize + screenWidth / 50f;
        bottomRowY = screenHeight - pieceSize;
        // Half the difference between button and piece, 102 on the sample screen, which centres a
        // piece inside a button. rightColumnX then comes to 1920 - 180 - 102 = 1638.
        iconInset = (buttonSize - pieceSize) / 2f;
        // Here trackTop is 192.86 and trackHeight is 694.29, so scoreY = 192.86 + 694.29 - 180 -
        // 21.6 = 685.54.
        scoreY = trackTop + trackHeight - pieceSize - screenHeight / 50f;
        rightColumnX = screenWidth - pieceSize - (buttonSize - pieceSize) / 2f;
        headerY = slotTop + screenHeight / 10f;
        headerBottom = headerY + iconSize;
        // Since iconInset is (buttonSize - pieceSize)/2, this sum cancels to zero apart from float
        // rounding.
        iconOffsetX = iconInset + (pieceSize - buttonSize) / 2f;
        buttonRightX = screenWidth - buttonSize;
        footerY = scoreY - iconSize;
        smallGap = screenHeight / 15f;
        largeGap = smallGap * 1.5f;
        textEndX = textLeft + (pieceSize * 0.9f);
        halfPiece = 0f + pieceSize / 2f;
        iconRightX = iconInset + pieceSize * 3f / 4f;
        scoreBaseY = scoreY + pieceSize * 3f / 4f;
        rightColumnEndX = rightColumnX + pieceSize * 3f / 4f;
        headerEndY = headerBottom + pieceSize * 3f / 4f;
        labelEndX = labelX + (pieceSize * 3f) / 4f;
        bottomRowEndY = bottomRowY + pieceSize / 4f - smallGap;
        hudMargin = screenHeight / 12f;
        hudPadding = hudMargin * 2f;
        hudLeftX = 0f + cardGap + screenWidth / 10f;
        hudBottomY = footerY - hudMargin - screenHeight / 20f;
        hudDelayMs = 150f;
        hudStartX = hudLeftX;
        hudStartY = hudBottomY;
        // hudMaxWidth and tailWidth are fixed pixel values and do not scale with the screen.
        hudMaxWidth = 300f;
        hudEndX = 0f + cardGap + screenWidth / 5f;
        hudEndY = footerY + iconSize + screenHeight / 20f;
        hudOffsetMs = 30f;
        tailX = slotRight - hudPadding - screenWidth / 10f;
        tailY = headerY + iconSize + screenHeight / 20f;
        tailWidth = 330f;
        dialogHeight = screenHeight / 3.5f;
        dialogInnerHeight = dialogHeight / 1.4f;
        panelHeight = screenHeight / 10f;
        panelInnerHeight = panelHeight / 1.4f;
        pickerSize = screenHeight / 5f;
        pickerInner = pickerSize / 1.3f;
        pickerLeft = (screenWidth - pickerInner) / 2f;
        pickerTop = screenHeight / 1.7f - pickerSize;
        pickerCenterY = (screenWidth - pickerInner) / 2f;
        pickerCenterYRaw = screenHeight / 1.7f;
        sliderX = screenWidth / 2f - pickerSize;
        sliderY = screenHeight / 1.7f - pickerInner / 2f;
        halfScreenX = screenWidth / 2f;
        sliderYAlt = screenHeight / 1.7f - pickerInner / 2f;
    }

    public void refresh() {
        computeLayout();
    }
}
