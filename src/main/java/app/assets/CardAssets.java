/*
 * Turns assets already loaded by an AssetLoader into TextureRegions that screens draw, and serves
 * them through getters. The constructor does all the work at once. It picks one of two card
 * atlases, builds a 13-slot region array per color from atlas names such as red0 or blueskip, and
 * wraps each whole UI texture in a region. getCard then maps a color and rank to a region by rank
 * ordinal. dispose frees only the texture this class created itself.
 */
package app.assets;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.cat.mycards.game.CardColor;
import com.cat.mycards.game.CardRank;

public class CardAssets {

	private TextureRegion musicImage, settingImage;
	private TextureRegion[] redCards, blueCards, greenCards, yellowCards;
	private TextureRegion chooseCard, plus4Card, cardBack, clockwiseImage, anticlockwiseImage, backgroundImage, borderHighlightedImage;
	private TextureRegion handImage, borderImage, blueTile, redTile, greenTile, yellowTile, whiteTile;
	private TextureRegion okImage, yesImage, noImage, drawPassImage;
	private TextureRegion windowImage;
	/**
	 * Loaded straight from the file rather than from the loader, so this class owns it and
	 * dispose() must release it.
	 */
	public Texture oldScoreImage;
	private TextureRegion sortByDigitImage, sortByColorImage;
	private TextureAtlas cardsAtlas;
	private final AssetLoader loader;
	/**
	 * Selects cards1.pack when true and cards.pack when false. It is fixed at construction.
	 */
	private boolean useSecondPack;


	/**
	 * The loader must have finished loading before this runs, since loadTextures calls get() for
	 * every path it needs.
	 */
	public CardAssets(AssetLoader loader, boolean useSecondPack) {

		this.loader = loader;
		this.useSecondPack = useSecondPack;
		loadTextures();

	}


	/**
	 * Slots are indexed by CardRank ordinal, so the 13-slot array must reach the largest ordinal
	 * among the digits, SKIP, REVERSE and DRAW_2. Only the four named colors allocate an array,
	 * and loadTextures calls this with just those four.
	 */
	private void loadCardSet(CardColor cardColor)
    {

		TextureRegion[] cards = null;
		String cardColorName = "";

		switch(cardColor)
		{
			case RED:
				cards = redCards = new TextureRegion[13];
				cardColorName = "red";
				break;
			case GREEN:
				cards = greenCards = new TextureRegion[13];
				cardColorName = "green";
				break;
			case BLUE:
				cards = blueCards = new TextureRegion[13];
				cardColorName = "blue";
				break;
			case YELLOW:
				cards = yellowCards = new TextureRegion[13];
				cardColorName = "yellow";
				break;
			default:
				break;
		}

		//from 0 to 9
		for(int i = 0; i < 10; i++)
			cards[i] = cardsAtlas.findRegion(cardColorName + i);

		// The loop fills slots 0 to 9 with regions named color plus index, for example green7 at
		// index 7. The action cards go where their rank ordinal points, for example redskip at
		// SKIP's ordinal. findRegion gives null for a name the atlas lacks, and that null is
		// stored as is.
		cards[CardRank.SKIP.ordinal()] = cardsAtlas.findRegion(cardColorName + "skip");
		cards[CardRank.REVERSE.ordinal()] = cardsAtlas.findRegion(cardColorName + "reverse");
        cards[CardRank.DRAW_2.ordinal()] = cardsAtlas.findRegion(cardColorName + "plus2");
    }


	private void loadTextures()
	{

        // Must match the path string AssetLoader queued for the chosen pack.
        final String CARD_SET = useSecondPack ? "data/images/cards1.pack" : "data/images/cards.pack";
		if(cardsAtlas == null)
			cardsAtlas = loader.get(CARD_SET);
		loadCardSet(CardColor.RED);
		loadCardSet(CardColor.GREEN);
		loadCardSet(CardColor.BLUE);
		loadCardSet(CardColor.YELLOW);

		// Wild cards have no per-color art. One region each serves every color in getCard.
		chooseCard = cardsAtlas.findRegion("choose");
		plus4Card = cardsAtlas.findRegion("plus4");
		cardBack = cardsAtlas.findRegion("card");

		// Each region covers the whole texture, and the texture stays owned by the loader.
		backgroundImage = new TextureRegion(loader.get("data/images/background1.png", Texture.class));
		borderHighlightedImage = new TextureRegion(loader.get("data/images/border_highlighted.png", Texture.class));
		borderImage = new TextureRegion(loader.get("data/images/border.png", Texture.class));
		clockwiseImage = new TextureRegion(loader.get("data/images/clock.png", Texture.class));
		anticlockwiseImage = new TextureRegion(loader.get("data/images/anticlock.png", Texture.class));
		handImage = new TextureRegion(loader.get("data/images/hand.png", Texture.class));
		redTile = new TextureRegion(loader.get("data/images/red.png", Texture.class));
		yellowTile = new TextureRegion(loader.get("data/images/yellow.png", Texture.class));
		greenTile = new TextureRegion(loader.get("data/images/green.png", Texture.class));
		blueTile = new TextureRegion(loader.get("data/images/blue.png", Texture.class));
		whiteTile = new TextureRegion(loader.get("data/images/white.png", Texture.class));
		okImage = new TextureRegion(loader.get("data/images/ok.png", Texture.class));
		yesImage = new TextureRegion(loader.get("data/images/yes.png", Texture.class));
		noImage = new TextureRegion(loader.get("data/images/no.png", Texture.class));
		sortByDigitImage = new TextureRegion(loader.get("data/images/sortd.png", Texture.class));
		sortByColorImage = new TextureRegion(loader.get("data/images/sortc.png", Texture.class));
		settingImage = new TextureRegion(loader.get("data/images/setting.png", Texture.class));
		musicImage = new TextureRegion(loader.get("data/images/music.png", Texture.class));
		windowImage = new TextureRegion(loader.get("data/images/window1.png", Texture.class));
		drawPassImage = new TextureRegion(loader.get("data/images/drawpass.png", Texture.class));

		// Created directly, not through the loader, which is why dispose() releases it.
		oldScoreImage = new Texture(Gdx.files.internal("data/images/oldscore.png"));

	}




	/**
	 * Releases the directly loaded texture; the atlas and the textures wrapped from the loader
	 * belong to the loader and are left alone.
	 */
	public void dispose()
	{
		oldScoreImage.dispose();
	}


	public TextureRegion getAnticlockwiseImage() {

		return anticlockwiseImage;

	}

	public TextureRegion getCardBack() {

        return cardBack;

	}

	public TextureRegion getBackground() {

        return backgroundImage;

	}

	public TextureRegion getBlueTile() {

        return blueTile;

	}

	/**
	 * Wild ranks return before the color is read. Other ranks index the color's array by ordinal.
	 * For example, a BLUE card whose rank ordinal is 7 returns blueCards[7], filled from region
	 * blue7, and getCard(RED, SKIP) returns the region read as redskip. A color outside the four
	 * named ones leaves cards null, so the final indexing throws NullPointerException.
	 */
	public TextureRegion getCard(CardColor color, CardRank rank) {

		if(rank == CardRank.WILD)
			return chooseCard;

		if(rank == CardRank.WILD_DRAW_4)
			return plus4Card;

		TextureRegion[] cards = null;

		switch(color)
		{
			case RED:
				cards = redCards;
				break;
			case GREEN:
				cards = greenCards;
				break;
			case BLUE:
				cards = blueCards;
				break;
			case YELLOW:
				cards = yellowCards;
				break;
			default:
				break;
		}

		return cards[rank.ordinal()];

	}

	public TextureRegion getClockwiseImage() {

        return clockwiseImage;

	}

	public TextureRegion getDrawPassImage() {

        return drawPassImage;


	}


	public TextureRegion getBorderImage() {

        return borderImage;


	}


	public TextureRegion getGreenTile() {

        return greenTile;

	}


	public TextureRegion getHandImage() {

        return handImage;


	}



	public TextureRegion getBorderHighlightedImage() {

        return borderHighlightedImage;


	}



	public TextureRegion getNoImage() {

        return noImage;

	}



	public TextureRegion getOkImage() {

        return okImage;

	}



	public TextureRegion getRedTile() {

        return redTile;

	}



	public TextureRegion getSettingImage() {

        return settingImage;

	}


	public TextureRegion getSortByColorImage() {

        return sortByColorImage;

	}



	public TextureRegion getSortByDigitImage() {

        return sortByDigitImage;


	}

	public TextureRegion getWhiteTile() {

        return whiteTile;


	}



	public TextureRegion getWindowImage() {

        return windowImage;


	}



	public TextureRegion getYellowTile() {

        return yellowTile;


	}



	public TextureRegion getYesImage() {

        return yesImage;


	}


}
