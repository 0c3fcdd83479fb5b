/*
 * Reads a special-effect style from JSON files in one folder and builds the data objects the
 * error-style filters use. parseErrorStyleData is the only public entry point. It loads the
 * top-level file, sends each base-filter file and each inline rect-map entry to a per-kind parser
 * chosen by a numeric type, and collects frame maps as integer arrays. Every file path is resolved
 * against the same folderDir. Per-kind parsers catch their own JSONException and return null (the
 * wind parser returns whatever it had filled), so a bad entry is only dropped, while an exception
 * thrown in the top-level loop discards the whole style.
 */
package com.elnenor.gl.filter.data.specialeffects.errorstyle.iml;

import android.graphics.RectF;
import android.text.TextUtils;

import com.elnenor.gl.filter.data.specialeffects.errorstyle.IBaseFiltersData;
import com.elnenor.gl.filter.data.specialeffects.errorstyle.IChannelData;
import com.elnenor.gl.filter.data.specialeffects.errorstyle.IDoubleImageAnimData;
import com.elnenor.gl.filter.data.specialeffects.errorstyle.IDoubleImageData;
import com.elnenor.gl.filter.data.specialeffects.errorstyle.IErrorFiltersData;
import com.elnenor.gl.filter.data.specialeffects.errorstyle.IErrorStyleData;
import com.elnenor.gl.filter.data.specialeffects.errorstyle.IFrameMapData;
import com.elnenor.gl.filter.data.specialeffects.errorstyle.IMosaicData;
import com.elnenor.gl.filter.data.specialeffects.errorstyle.IRGBDislocateAnimData;
import com.elnenor.gl.filter.data.specialeffects.errorstyle.IRGBDislocateData;
import com.elnenor.gl.filter.data.specialeffects.errorstyle.IRectMapData;
import com.elnenor.gl.filter.data.specialeffects.errorstyle.ITableData;
import com.elnenor.gl.filter.data.specialeffects.errorstyle.IWindData;
import com.elnenor.gl.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpecialEffectJsonDataParse
{
	// type: 1 = table, 2 = RGB dislocate, 3 = double image
	private static IBaseFiltersData parseFilterData(int type, JSONObject json, String folderDir) throws JSONException
	{
		// Stays null for any type other than 1, 2 or 3, and the caller then skips that file.
		IBaseFiltersData filtersData = null;
		switch (type)
		{
			// A missing isAnim or an isAnim of 0 selects the static parser, and any other value
			// selects the animated one; for example, isAnim 1 goes to parseDoubleImageAnimData.
			case 3:
				if (!json.has("isAnim"))
				{
					filtersData = parseDoubleImageData(json, folderDir);
				} else
				{
					// This getInt is the only call here that can throw; the exception reaches
					// parseErrorStyleData, which then returns null for the whole style.
					if (json.getInt("isAnim") != 0)
					{
						filtersData = parseDoubleImageAnimData(json, folderDir);
					} else
					{
						filtersData = parseDoubleImageData(json, folderDir);
					}
				}
				break;
			case 2:
				if (!json.has("isAnim"))
				{
					filtersData = parseRgbDislocateData(json, folderDir);
				} else
				{
					if (json.getInt("isAnim") != 0)
					{
						filtersData = parseRgbDislocateAnimData(json, folderDir);
					} else
					{
						filtersData = parseRgbDislocateData(json, folderDir);
					}
				}
				break;
			case 1:
				filtersData = parseTableData(json, folderDir);
				break;
		}
		return filtersData;
	}

	/**
	 * baseFilterType is required, and radius, angle and alpha for the single channel are read from
	 * the same object; a JSONException from parseChannelData is also caught here.
	 */
	private static IDoubleImageData parseDoubleImageData(JSONObject json, String folderDir)
	{
		if (json == null)
			return null;
		try
		{
			DoubleImageData data = new DoubleImageData();
			data.setFilterType(json.getInt("baseFilterType"));
			data.setChannelData(parseChannelData(json));
			return data;
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Every key is required, and any missing one makes the method return null; strength is read as
	 * a string and parsed, so both "0.5" and 0.5 are accepted.
	 */
	private static IMosaicData parseMosaicData(JSONObject json, String folderDir)
	{
		if (json == null)
			return null;
		try
		{
			MosaicData data = new MosaicData();
			data.setFilterType(json.getInt("errorFilterType"));
			data.setSpanPixelWidth(json.getInt("spanPixelWidth"));
			data.setSpanPixelHeight(json.getInt("spanPixelHeight"));
			data.setStrength(Float.valueOf(json.getString("strength")));
			return data;
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Every key is optional, and absent keys leave the object's defaults in place. The top-level
	 * durations must be read before the channels, because their values are passed to each channel
	 * as defaults.
	 */
	private static IRGBDislocateAnimData parseRgbDislocateAnimData(JSONObject json, String folderDir)
	{
		if (json == null)
			return null;
		try
		{
			RGBDislocateAnimData data = new RGBDislocateAnimData();
			if (json.has("baseFilterType"))
				data.setFilterType(json.getInt("baseFilterType"));
			if (json.has("isAnim"))
				data.setAnim(json.getInt("isAnim") == 1);
			if (json.has("goDuration"))
				data.setGoDuration(json.getLong("goDuration"));
			if (json.has("backDuration"))
				data.setBackDuration(json.getLong("backDuration"));

			// Each channel starts with the top-level go and back durations and overrides them with
			// its own; for example, a top-level goDuration of 500 and a G object with goDuration
			// 200 give R 500 and G 200.
			if (json.has("R"))
				data.setRAnimData(parseDislocateAnimData(json.getJSONObject("R"), folderDir, data.getGoDuration(), data.getBackDuration()));

			if (json.has("G"))
				data.setGAnimData(parseDislocateAnimData(json.getJSONObject("G"), folderDir, data.getGoDuration(), data.getBackDuration()));

			if (json.has("B"))
				data.setBAnimData(parseDislocateAnimData(json.getJSONObject("B"), folderDir, data.getGoDuration(), data.getBackDuration()));
			return data;
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * R, G and B are all required: a missing one makes getJSONObject throw, and the method returns
	 * null. Keys missing inside a channel become 0.
	 */
	private static IRGBDislocateData parseRgbDislocateData(JSONObject json, String folderDir)
	{
		if (json == null)
			return null;
		try
		{
			RGBDislocateData data = new RGBDislocateData();
			data.setFilterType(json.getInt("baseFilterType"));
			JSONObject jsonR = json.getJSONObject("R");
			JSONObject jsonG = json.getJSONObject("G");
			JSONObject jsonB = json.getJSONObject("B");
			data.setR(parseChannelData(jsonR));
			data.setG(parseChannelData(jsonG));
			data.setB(parseChannelData(jsonB));
			return data;
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		return null;
	}

	private static IRectMapData parseRectMapData(JSONObject json, String folderDir)
	{
		if (json == null)
			return null;
		try
		{
			RectMapData data = new RectMapData();
			if (!json.has("rectSrc") || !json.has("rectDst") || !json.has("errorFilter"))
			{
				// incomplete entry: full-frame mapping without error filter
				data.setRectSrc(new RectF(0, 0, 1, 1));
				data.setRectDst(new RectF(0, 0, 1, 1));
				// Type 0 matches neither case in parseErrorFiltersData, so the error filter here
				// is null.
				data.setErrorFiltersData(parseErrorFiltersData(0, null, folderDir));
				data.setStrength(1);
				return data;
			}

			// Each rect array is read as left, top, right, bottom in RectF constructor order, with
			// every value parsed from its string form; for example, ["0","0","0.5","1"] gives
			// RectF(0, 0, 0.5, 1).
			JSONArray rectSrcJArray = json.getJSONArray("rectSrc");
			data.setRectSrc(new RectF(Float.valueOf(rectSrcJArray.getString(0)),
					Float.valueOf(rectSrcJArray.getString(1)),
					Float.valueOf(rectSrcJArray.getString(2)),
					Float.valueOf(rectSrcJArray.getString(3))));

			JSONArray rectDstJArray = json.getJSONArray("rectDst");
			data.setRectDst(new RectF(Float.valueOf(rectDstJArray.getString(0)),
					Float.valueOf(rectDstJArray.getString(1)),
					Float.valueOf(rectDstJArray.getString(2)),
					Float.valueOf(rectDstJArray.getString(3))));
			// The error filter lives in its own file, named relative to folderDir. An empty name
			// or empty file content returns null, and the caller then skips the entry.
			String errorFileName = json.getString("errorFilter");
			if (TextUtils.isEmpty(errorFileName))
				return null;
			String errorJsonStr = FileUtils.getSDString(folderDir + File.separator + errorFileName);
			if (TextUtils.isEmpty(errorJsonStr))
				return null;
			JSONObject errorJs = new JSONObject(errorJsonStr);
			// The loaded file's own errorFilterType picks mosaic or wind, while strength comes
			// from the entry itself; a missing strength throws here and voids the entry.
			data.setErrorFiltersData(parseErrorFiltersData(errorJs.getInt("errorFilterType"), errorJs, folderDir));
			data.setStrength(Float.valueOf(json.getString("strength")));
			return data;
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Both keys are required; the stored table path is folderDir joined with tableMatPath, so it
	 * is already complete.
	 */
	private static ITableData parseTableData(JSONObject json, String folderDir)
	{
		if (json == null)
			return null;
		try
		{
			TableData data = new TableData();
			data.setFilterType(json.getInt("baseFilterType"));
			String tablePath = json.getString("tableMatPath");
			data.setTableMatPath(folderDir + File.separator + tablePath);
			return data;
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Unlike the other parsers, the object is created outside the try, so a JSONException returns
	 * a partly filled WindData instead of null; for example, a missing strength leaves filterType
	 * and the template path set and strength at 0.
	 */
	private static IWindData parseWindData(JSONObject json, String folderDir)
	{
		if (json == null)
			return null;
		WindData data = new WindData();
		try
		{
			data.setFilterType(json.getInt("errorFilterType"));
			data.setTemplateMatPath(folderDir + File.separator + json.getString("templateMatPath"));
			data.setStrength(Float.valueOf(json.getString("strength")));
			// Without twistStrength, the field keeps WindData's default of 1.0.
			if (json.has("twistStrength"))
			{
				String twistStrengthStr = json.getString("twistStrength");
				twistStrengthStr = twistStrengthStr == null ? "1.0" : twistStrengthStr;
				data.setTwistStrength(Float.valueOf(twistStrengthStr));
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * Returns null when folderDir/jsonName has empty content; each of the four sections is
	 * optional, and an absent section leaves its field in styleData unset.
	 */
	public static IErrorStyleData parseErrorStyleData(String folderDir, String jsonName)
	{
		String fullPath = folderDir + File.separator + jsonName;
		String jsonData = FileUtils.getSDString(fullPath);
		if (TextUtils.isEmpty(jsonData))
		{
			return null;
		}
		try
		{
			ErrorStyleData styleData = new ErrorStyleData();
			JSONObject loaderJson = new JSONObject(jsonData);
			if (loaderJson.has("baseFilters"))
			{
				JSONArray baseFiltersArr = loaderJson.getJSONArray("baseFilters");
				// The list is created lazily, so a section whose entries all fail is stored as
				// null, not as an empty list.
				ArrayList<IBaseFiltersData> baseFiltersList = null;
				IBaseFiltersData baseFiltersData;
				for (int i = 0; i < baseFiltersArr.length(); i++)
				{
					// baseFilters entries are file names, cast to String; the baseFilterType
					// inside each file chooses the parser through parseFilterData.
					String baseFiltersName = (String) baseFiltersArr.get(i);
					String baseFiltersJsonStr = FileUtils.getSDString(folderDir + File.separator + baseFiltersName);
					if (TextUtils.isEmpty(baseFiltersJsonStr))
					{
						continue;
					}
					JSONObject baseFiltersJson = new JSONObject(baseFiltersJsonStr);
					// A JSONException here or from parseFilterData leaves the loop and makes the
					// whole method return null, whereas a null result from a sub-parser only skips
					// that file.
					int type = baseFiltersJson.getInt("baseFilterType");
					baseFiltersData = parseFilterData(type, baseFiltersJson, folderDir);
					if (baseFiltersData == null)
					{
						continue;
					}
					if (baseFiltersList == null)
						baseFiltersList = new ArrayList<>();
					baseFiltersList.add(baseFiltersData);
				}
				styleData.setBaseFiltersData(baseFiltersList);
			}
			if (loaderJson.has("rectMaps"))
			{
				JSONArray rectMapsArr = loaderJson.getJSONArray("rectMaps");
				ArrayList<IRectMapData> rectMapDataList = null;
				for (int i = 0; i < rectMapsArr.length(); i++)
				{
					// rectMaps entries are inline objects rather than file names. Skipped entries
					// are not added, so list positions count only the entries that parsed.
					IRectMapData rectMapData = parseRectMapData((JSONObject) rectMapsArr.get(i), folderDir);
					if (rectMapData == null)
					{
						continue;
					}
					if (rectMapDataList == null)
						rectMapDataList = new ArrayList<>();
					rectMapDataList.add(rectMapData);
				}
				styleData.setRectMapData(rectMapDataList);
			}
			if (loaderJson.has("frameMaps"))
			{
				JSONArray frameMapsArr = loaderJson.getJSONArray("frameMaps");
				ArrayList<IFrameMapData> frameMapDataList = null;
				for (int i = 0; i < frameMapsArr.length(); i++)
				{
					// Each frameMaps entry is itself an array of integers; null or empty arrays
					// come back as null and are skipped.
					IFrameMapData frameMapData = parseFrameMapData((JSONArray) frameMapsArr.get(i), folderDir);
					if (frameMapData == null)
					{
						continue;
					}
					if (frameMapDataList == null)
						frameMapDataList = new ArrayList<>();
					frameMapDataList.add(frameMapData);
				}
				styleData.setFrameMapData(frameMapDataList);
			}
			if (loaderJson.has("framesLoop"))
			{
				// framesLoop is read by casting the raw JSON value to Integer.
				styleData.setFramesLoop((Integer) loaderJson.get("framesLoop"));
			}
			return styleData;
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		return null;
	}

	// type: 1 = mosaic, 2 = wind, anything else = none
	private static IErrorFiltersData parseErrorFiltersData(int type, JSONObject json, String folderDir)
	{
		// Stays null for any type other than 1 or 2, including the 0 passed by the full-frame path
		// in parseRectMapData.
		IErrorFiltersData errorFiltersData = null;
		switch (type)
		{
			case 2:
				errorFiltersData = parseWindData(json, folderDir);
				break;
			case 1:
				errorFiltersData = parseMosaicData(json, folderDir);
				break;
		}
		return errorFiltersData;
	}

	/**
	 * Missing keys default to 0, and each present value goes through getString and Float.valueOf,
	 * so "1.5" and 1.5 both parse. JSONException is thrown to the caller, not caught.
	 */
	private static IChannelData parseChannelData(JSONObject json) throws JSONException
	{
		float radius = 0;
		float angle = 0;
		float alpha = 0;

		if (json.has("radius"))
			radius = Float.valueOf(json.getString("radius"));
		if (json.has("angle"))
			angle = Float.valueOf(json.getString("angle"));
		if (json.has("alpha"))
			alpha = Float.valueOf(json.getString("alpha"));
		return new ChannelData(radius, angle, alpha);
	}

	/**
	 * The passed durations are set first, and any goDuration or backDuration in json then
	 * overwrites them. Other fields are set only when present; needAnimator and the interpolations
	 * are read as ints.
	 */
	private static DislocateAnimData parseDislocateAnimData(JSONObject json, String folderDir, long goDuration, long backDuration)
	{
		if (json == null)
			return null;
		try
		{
			DislocateAnimData data = new DislocateAnimData();
			data.setGoDuration(goDuration);
			data.setBackDuration(backDuration);
			if (json.has("needAnimator"))
				data.setNeedAnimator(json.getInt("needAnimator"));
			if (json.has("startRadius"))
				data.setStartRadius(Float.valueOf(json.getString("startRadius")));
			if (json.has("endRadius"))
				data.setEndRadius(Float.valueOf(json.getString("endRadius")));
			if (json.has("startAngle"))
				data.setStartAngle(Float.valueOf(json.getString("startAngle")));
			if (json.has("endAngle"))
				data.setEndAngle(Float.valueOf(json.getString("endAngle")));
			if (json.has("startAlpha"))
				data.setStartAlpha(Float.valueOf(json.getString("startAlpha")));
			if (json.has("endAlpha"))
				data.setEndAlpha(Float.valueOf(json.getString("endAlpha")));
			if (json.has("goDuration"))
				data.setGoDuration(json.getLong("goDuration"));
			if (json.has("goInterpolation"))
				data.setGoInterpolation(json.getInt("goInterpolation"));
			if (json.has("backDuration"))
				data.setBackDuration(json.getLong("backDuration"));
			if (json.has("backInterpolation"))
				data.setBackInterpolation(json.getInt("backInterpolation"));
			return data;
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		return null;
	}

	private static IDoubleImageAnimData parseDoubleImageAnimData(JSONObject json, String folderDir)
	{
		if (json == null)
			return null;
		try
		{
			DoubleImageAnimData data = new DoubleImageAnimData();
			if (json.has("baseFilterType"))
				data.setFilterType(json.getInt("baseFilterType"));
			if (json.has("isAnim"))
				data.setAnim(json.getInt("isAnim") == 1);
			// The animation fields are read from the same top-level object as baseFilterType, with
			// durations defaulting to 0 unless that object has them.
			data.setAnimData(parseDislocateAnimData(json, folderDir, 0, 0));
			return data;
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Copies each element, in order, into an int array; for example, [0,2,1] becomes {0,2,1}.
	 */
	private static IFrameMapData parseFrameMapData(JSONArray jsonArray, String folderDir)
	{
		if (jsonArray == null || jsonArray.length() == 0)
			return null;
		int len = jsonArray.length();
		int[] rectMapIndex = new int[len];
		try
		{
			FrameMapData data = new FrameMapData();
			for (int i = 0; i < len; i++)
			{
				int index = (int) jsonArray.get(i);
				rectMapIndex[i] = index;
			}
			data.setRectMapIndexes(rectMapIndex);
			return data;
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		return null;
	}
}
