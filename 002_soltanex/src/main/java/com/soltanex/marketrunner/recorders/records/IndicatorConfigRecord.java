/*
 * Holds how one indicator is drawn (name, color and draw mode) and maps it to and from a CSV row
 * laid out as CSV_HEADERS. recordTo writes the row, CSV_ROW_MAPPER rebuilds a record from one, and
 * equality, hashing and ordering compare all three fields.
 */
package com.soltanex.marketrunner.recorders.records;

import com.soltanex.marketData.csv.Recordable;
import com.soltanex.marketData.csv.Recorder;
import com.soltanex.util.csv.Csv;
import com.soltanex.util.csv.CsvFileTemplate;

import java.awt.Color;

import org.apache.commons.lang.builder.CompareToBuilder;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class IndicatorConfigRecord implements Recordable<IndicatorConfigRecord>, Comparable<IndicatorConfigRecord>
{
	public static enum DrawMode {
		PRICE, INDEPENDENT;
		/**
		 * Any name that is not one of the constants falls back to PRICE instead of failing the
		 * row, so a file with an unknown mode still loads.
		 */
		public static DrawMode fromString(String s) {
			try {
				return valueOf(s);
			} catch (IllegalArgumentException e) {
				return PRICE;
			}
		}
	}
	public static final String CSV_HEADERS="Name;Symbol;Color;DrawMode";
	
	private final String name;
	private final Color color;
	private final DrawMode drawMode;

	public IndicatorConfigRecord(String name, Color color, DrawMode drawMode)
	{
		this.name = name;
		this.color=color;
		this.drawMode = drawMode;
	}

	@Override
	public void recordTo(Recorder<IndicatorConfigRecord> recorder)
	{
		// The Symbol column is written empty and the mapper never reads it, so the column indexes
		// stay aligned with CSV_HEADERS.
		recorder.write(
				name,
				"",
				this.color.getRGB(),
				this.drawMode
		);
	}


	public static final CsvFileTemplate.CsvRowMapper<IndicatorConfigRecord> CSV_ROW_MAPPER=new CsvFileTemplate.AbstractCsvRowMapper<IndicatorConfigRecord>()
	{
		@Override
		public IndicatorConfigRecord mapRow(int row, Csv csv)
		{
			String name = csv.get(0);
			// getRGB packs alpha into the top byte, but Color(int) takes only the low 24 bits and
			// makes the color opaque, so a translucent color is read back as fully opaque.
			Color color = new Color(csv.getInt(2));
			String drawModeName = csv.get(3);
			return new IndicatorConfigRecord(name,color,DrawMode.fromString(drawModeName));
		}
	};

	public String getName()
	{
		return this.name;
	}

	public Color getColor()
	{
		return this.color;
	}

	public DrawMode getDrawMode()
	{
		return this.drawMode;
	}

	@Override
	public int hashCode()
	{
		return HashCodeBuilder.reflectionHashCode(this);
	}

	@Override
	public boolean equals(Object o)
	{
		return EqualsBuilder.reflectionEquals(this, o);
	}
	
	@Override
	public String toString()
	{
		return ToStringBuilder.reflectionToString(this,ToStringStyle.SHORT_PREFIX_STYLE);
	}

	/**
	 * Compares the fields in declaration order, so name decides first. Color is not Comparable, so
	 * it is compared by its packed ARGB int.
	 */
	@Override
	public int compareTo(IndicatorConfigRecord o)
	{
		return new CompareToBuilder().append(name, o.name).append(color.getRGB(), o.color.getRGB())
				.append(drawMode, o.drawMode).toComparison();
	}
}
