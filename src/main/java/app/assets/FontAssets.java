/*
 * Builds four sizes of bitmap font from one TrueType file, scaled to the screen height that
 * LayoutMetrics reports. It pairs those fonts with colors in Label styles for scene2d labels.
 * Everything is generated in the constructor, so LayoutMetrics must already hold the screen
 * height. The fonts live until dispose().
 */
package app.assets;

import com.badlogic.gdx.graphics.g2d.BitmapFont;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;

import app.account.LayoutMetrics;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

public class FontAssets {

	private BitmapFont smallFont, mediumFont, largeFont, titleFont;
	private Label.LabelStyle smallStyle, mediumStyle, mediumAltStyle, largeStyle, largeAltStyle, titleStyle;

	public FontAssets()
	{
		loadFonts();
	}

	private void loadFonts()
	{
		final FreeTypeFontGenerator generator = new FreeTypeFontGenerator(Gdx.files.internal("data/fonts/font.ttf"));
		final FreeTypeFontGenerator.FreeTypeFontParameter parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
		// The cast applies to screenHeight before the integer division, and one parameter object
		// is reused with only size changed. With a 720-pixel height the sizes come out as 25
		// small, 32 medium, 90 title and 48 large.
		parameter.size = (int)LayoutMetrics.getInstance().screenHeight/28;
		smallFont = generator.generateFont(parameter);
		parameter.size = (int)LayoutMetrics.getInstance().screenHeight/22;
		mediumFont = generator.generateFont(parameter);
		parameter.size = (int)LayoutMetrics.getInstance().screenHeight/8;
		titleFont = generator.generateFont(parameter);
		parameter.size = (int)LayoutMetrics.getInstance().screenHeight/15;
		largeFont = generator.generateFont(parameter);
		// Styles share the font objects, so each alternate style differs from its partner only in
		// color.
		smallStyle = new Label.LabelStyle(smallFont, Color.BLACK);
		mediumStyle = new Label.LabelStyle(mediumFont, Color.PINK);
		mediumAltStyle = new Label.LabelStyle(mediumFont, Color.BROWN);
		largeStyle = new Label.LabelStyle(largeFont, Color.PINK);
		largeAltStyle = new Label.LabelStyle(largeFont, Color.BROWN);
		titleStyle = new Label.LabelStyle(titleFont, Color.PINK);
		// The generator is needed only while generating. The fonts it produced stay valid after it
		// is freed.
		generator.dispose();
	}

	public void dispose()
	{
		// An exception from any dispose call ends the sequence and is discarded, so the fonts
		// after it are not disposed.
		try
		{
			smallFont.dispose();
			mediumFont.dispose();
			largeFont.dispose();
			titleFont.dispose();
		}
		catch(Exception ex)
		{}
	}

	public BitmapFont getMediumFont()
	{
		return mediumFont;
	}

	public BitmapFont getSmallFont()
	{
		return smallFont;
	}

	public Label.LabelStyle getLargeStyle()
	{
		return largeStyle;
	}

	public Label.LabelStyle getLargeAltStyle()
	{
		return largeAltStyle;
	}

	public Label.LabelStyle getMediumStyle()
	{
		return mediumStyle;
	}

	public Label.LabelStyle getMediumAltStyle()
	{
		return mediumAltStyle;
	}

	public Label.LabelStyle getTitleStyle()
	{
		return titleStyle;
	}

	public void reset() {

	}
}
