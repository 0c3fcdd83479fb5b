/*
 * Exercises the image helpers on real pixels: a 400x200 bitmap, red on the left and blue on the
 * right, is written as a JPEG and given an EXIF rotation. It is then read back through CommonUtils
 * and Utils, scaled, saved again and checked by size and by which colour sits where. Colour checks
 * go through Near, because JPEG blurs colours and exact pixel values cannot be compared. Size
 * reads only a file's header. The last test covers an empty file, a missing path and a null
 * bitmap.
 */
package cn.garmevio.imagecore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.ExifInterface;

import org.robolectric.RuntimeEnvironment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import cn.garmevio.tianutils.CommonUtils;
import cn.garmevio.tianutils.MakeBmp;
import cn.garmevio.tianutils.MakeBmpV2;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapMakingTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** 400x200: left half red, right half blue */
	private static Bitmap TwoColours()
	{
		Bitmap bmp = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		canvas.drawColor(Color.RED);
		Paint p = new Paint();
		p.setColor(Color.BLUE);
		// drawColor first fills the whole canvas red, then this rectangle repaints x 200 to 400
		// blue, so the split falls exactly at the middle column.
		canvas.drawRect(200, 0, 400, 200, p);
		return bmp;
	}

	private static int[] Size(String path)
	{
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// With inJustDecodeBounds set, BitmapFactory fills outWidth and outHeight from the header
		// and returns no bitmap, so no pixels are allocated.
		opts.inJustDecodeBounds = true;
		// The length passed is the file's size on disk, so the array ReadFile returns must hold
		// the whole file.
		BitmapFactory.decodeByteArray(CommonUtils.ReadFile(path), 0, (int)new File(path).length(), opts);
		return new int[]{opts.outWidth, opts.outHeight};
	}

	/** Job 2: decode a photo with its EXIF rotation, scale it to a limit, save it as a JPEG. */
	@Test
	public void decodeTurnScaleAndWriteJpg() throws Exception
	{
		Context context = RuntimeEnvironment.getApplication();
		String src = new File(tmp.getRoot(), "photo.jpg").getPath();
		assertEquals(0, ImageUtils.WriteJpg(TwoColours(), 95, src));
		ExifInterface exif = new ExifInterface(src);
		// The rotation tag is written after the JPEG, so the pixels stay unrotated and only the
		// metadata asks for the quarter turn that GetImgInfo then reports.
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
		exif.saveAttributes();

		int[] info = CommonUtils.GetImgInfo(src);
		assertArrayEquals(new int[]{90, MakeBmpV2.FLIP_NONE}, info);

		// The rotated image is 200x400, and a 100x100 limit scales it by min(100/200, 100/400) =
		// 0.25, which gives the 50x100 checked below.
		Bitmap bmp = Utils.DecodeFinalImage(context, src, info[0], -1, info[1], 100, 100);
		assertTrue(bmp.isMutable());
		assertEquals(50, bmp.getWidth());
		assertEquals(100, bmp.getHeight());
		// turned a quarter clockwise: the left (red) half is now on top
		assertEquals(Color.RED, Near(bmp.getPixel(25, 20)));
		assertEquals(Color.BLUE, Near(bmp.getPixel(25, 80)));

		String out = new File(tmp.getRoot(), "out/saved.jpg").getPath();
		// The out folder does not exist yet, so a 0 result here also shows that the writer creates
		// the parent folder.
		assertEquals(0, ImageUtils2Java.WriteJpgAndCount(bmp, 90, out));
		assertArrayEquals(new int[]{50, 100}, Size(out));
		// Decoding with 2 is expected to halve the width, 50 to 25.
		Bitmap back = ImageUtils.DecodeJpg(CommonUtils.ReadFile(out), 2);
		assertEquals(25, back.getWidth());
	}

	/** Fitting keeps the ratio, stretching doesn't, and the fixed crop fills from the centre. */
	@Test
	public void makeBmpFitsStretchesAndCrops()
	{
		Bitmap src = TwoColours();
		// Fitting 400x200 into 100x100 with ratio -1 keeps 2:1, so the width fills and the height
		// becomes 50.
		Bitmap fit = MakeBmp.CreateBitmap(src, 100, 100, -1, 0, Bitmap.Config.ARGB_8888);
		assertArrayEquals(new int[]{100, 50}, new int[]{fit.getWidth(), fit.getHeight()});

		// A ratio of 1 forces a square output whatever the source's shape.
		Bitmap square = MakeBmp.CreateBitmap(src, 100, 100, 1f, 0, Bitmap.Config.ARGB_8888);
		assertArrayEquals(new int[]{100, 100}, new int[]{square.getWidth(), square.getHeight()});

		// The stretched result takes the requested 30x90 exactly, ignoring the 2:1 source ratio.
		Bitmap stretched = MakeBmp.CreateTensileBitmap(src, 30, 90, 0, Bitmap.Config.ARGB_8888);
		assertArrayEquals(new int[]{30, 90}, new int[]{stretched.getWidth(), stretched.getHeight()});

		// a 40x40 crop of the centre holds both colours, each on its own side
		Bitmap fixed = MakeBmp.CreateFixBitmap(src, 40, 40, 0, 0, Bitmap.Config.ARGB_8888);
		// A 40x40 crop centred on x 200 spans x 180 to 220, so column 5 lands near x 185 (red) and
		// column 35 near x 215 (blue).
		assertEquals(Color.RED, Near(fixed.getPixel(5, 20)));
		assertEquals(Color.BLUE, Near(fixed.getPixel(35, 20)));

		// a limit larger than the image leaves it as it is
		assertEquals(src, MakeBmpV2.CreateBitmapV2(src, 0, 0, -1, 1000, 1000, Bitmap.Config.ARGB_8888));
	}

	@Test
	public void missingOrUnreadableFilesGiveNothing() throws Exception
	{
		Context context = RuntimeEnvironment.getApplication();
		File bad = tmp.newFile("bad.jpg");
		// An empty file cannot be decoded, so null is expected instead of an exception.
		assertNull(Utils.DecodeImage(context, bad.getPath(), 0, -1, -1, -1));
		// unchanged by the limits, the decoded bitmap itself comes back, and callers draw on it
		String small = new File(tmp.getRoot(), "small.jpg").getPath();
		ImageUtils.WriteJpg(TwoColours(), 90, small);
		assertTrue(Utils.DecodeImage(context, small, 0, -1, -1, -1).isMutable());
		assertNull(CommonUtils.ReadFile(new File(tmp.getRoot(), "none").getPath()));
		// For a file with no readable image, the info falls back to {0, 0}.
		assertArrayEquals(new int[]{0, 0}, CommonUtils.GetImgInfo(bad.getPath()));
		// A null bitmap makes WriteJpg return -1 without writing.
		assertEquals(-1, ImageUtils.WriteJpg(null, 90, bad.getPath()));
	}

	/** the pure colour nearest to a JPEG-blurred pixel */
	private static int Near(int c)
	{
		// Only the red and blue channels are compared, so this is meaningful only for the red and
		// blue test images.
		return Color.red(c) > Color.blue(c) ? Color.RED : Color.BLUE;
	}
}
