<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:template match="/formdata">
    <form width="600" height="400" backgroundcolor="FFFFEE" data_id="{@dataid}">
      <page>
        <background filename="bg.jpg"/>
        <commonset>
          <label left="20" top="10" width="300" font="Serif" fontsize="14" fontcolor="000000" isbold="Y" isitalic="Y">Leave application</label>
          <text left="20" top="50" width="200" height="24" font="Serif" fontsize="10" fontcolor="000080"><xsl:value-of select="applicant"/></text>
          <text left="300" top="50" width="200" height="24" font="Serif" fontsize="10" fontcolor="000080"><xsl:value-of select="apply_date"/></text>
          <text left="20" top="90" width="100" height="24" font="Serif" fontsize="10" fontcolor="000080" isbold="Y"><xsl:value-of select="days"/></text>
          <text left="300" top="90" width="100" height="24" font="Serif" fontsize="10" fontcolor="000080"><xsl:value-of select="amount"/></text>
          <textarea left="20" top="130" width="260" height="80" font="Serif" fontsize="10" fontcolor="000000"><xsl:value-of select="reason"/></textarea>
          <checkbox left="20" top="230" width="100" font="Serif" fontsize="10" fontcolor="000000">
            <option name="Agree"><xsl:if test="agree = 'Y'"><xsl:attribute name="selected">Y</xsl:attribute></xsl:if></option>
          </checkbox>
          <radio left="150" top="230" width="100" font="Serif" fontsize="10" fontcolor="000000">
            <option name="Train" left="150" top="230"><xsl:if test="transport = 'train'"><xsl:attribute name="selected">Y</xsl:attribute></xsl:if></option>
            <option name="Plane" left="250" top="230"><xsl:if test="transport = 'plane'"><xsl:attribute name="selected">Y</xsl:attribute></xsl:if></option>
          </radio>
          <select left="20" top="270" width="150" font="Serif" fontsize="10" fontcolor="000000">
            <option name="Nanjing"><xsl:if test="city = 'nanjing'"><xsl:attribute name="selected">Y</xsl:attribute></xsl:if></option>
            <option name="Beijing"><xsl:if test="city = 'beijing'"><xsl:attribute name="selected">Y</xsl:attribute></xsl:if></option>
          </select>
          <image id="photo" left="350" top="130" width="200" height="150"><xsl:if test="photo/@filename"><xsl:attribute name="exist">Y</xsl:attribute></xsl:if></image>
        </commonset>
      </page>
      <page>
        <commonset>
          <label left="20" top="10" width="300" font="Serif" fontsize="12" fontcolor="000000"><xsl:value-of select="remark"/></label>
        </commonset>
      </page>
    </form>
  </xsl:template>
</xsl:stylesheet>
