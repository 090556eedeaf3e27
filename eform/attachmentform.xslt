<?xml version="1.0" encoding="UTF-8"?>
<!-- Turns a form's layout XML into an HTML page that lists the form's image attachments by their id. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="html" encoding="UTF-8"/>

  <xsl:template match="/form">
    <html>
      <body>
        <xsl:for-each select="page/commonset/image">
          <div class="attachment" id="{@id}">
            <xsl:value-of select="@id"/>
            <xsl:if test="@exist">
              <img src="picture?eform_template_id={/form/@template_id}&amp;eform_template_version={/form/@template_version}&amp;eform_data_id={/form/@data_id}&amp;eform_attachment_name={@id}&amp;image_width={@width}&amp;image_height={@height}"/>
            </xsl:if>
          </div>
        </xsl:for-each>
      </body>
    </html>
  </xsl:template>
</xsl:stylesheet>

