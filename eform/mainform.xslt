<?xml version="1.0" encoding="UTF-8"?>
<!-- Turns a form's layout XML into an HTML page: every page at the form's size, its components with their text at their place. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="html" encoding="UTF-8"/>

  <xsl:template match="/form">
    <html>
      <body>
        <xsl:for-each select="page">
          <div class="page" style="position:relative; width:{/form/@width}px; height:{/form/@height}px; background-color:#{/form/@backgroundcolor}">
            <xsl:if test="background">
              <img src="{background/@filename}" style="position:absolute; left:0; top:0; width:100%; height:100%"/>
            </xsl:if>
            <xsl:apply-templates select="commonset/*"/>
          </div>
        </xsl:for-each>
      </body>
    </html>
  </xsl:template>

  <xsl:template name="place">
    <xsl:variable name="font" select="ancestor-or-self::*[@fontsize][1]"/>
    <xsl:attribute name="style">position:absolute; left:<xsl:value-of select="@left"/>px; top:<xsl:value-of select="@top"/>px; width:<xsl:value-of select="$font/@width"/>px; font-family:<xsl:value-of select="$font/@font"/>; font-size:<xsl:value-of select="$font/@fontsize"/>pt; color:#<xsl:value-of select="$font/@fontcolor"/></xsl:attribute>
  </xsl:template>

  <xsl:template match="label | text | textarea">
    <div class="{name()}"><xsl:call-template name="place"/><xsl:value-of select="."/></div>
  </xsl:template>

  <xsl:template match="checkbox">
    <div class="checkbox"><xsl:call-template name="place"/>
      <input type="checkbox" disabled="disabled"><xsl:if test="option/@selected = 'Y'"><xsl:attribute name="checked">checked</xsl:attribute></xsl:if></input>
      <xsl:value-of select="option/@name"/>
    </div>
  </xsl:template>

  <xsl:template match="radio">
    <xsl:for-each select="option">
      <div class="radio"><xsl:call-template name="place"/>
        <input type="radio" disabled="disabled"><xsl:if test="@selected = 'Y'"><xsl:attribute name="checked">checked</xsl:attribute></xsl:if></input>
        <xsl:value-of select="@name"/>
      </div>
    </xsl:for-each>
  </xsl:template>

  <xsl:template match="select">
    <div class="select"><xsl:call-template name="place"/><xsl:value-of select="option[@selected = 'Y']/@name"/></div>
  </xsl:template>

  <xsl:template match="image">
    <div class="image" style="position:absolute; left:{@left}px; top:{@top}px; width:{@width}px; height:{@height}px">
      <xsl:value-of select="@id"/>
    </div>
  </xsl:template>
</xsl:stylesheet>
