/*
 * Turns game tooltip text with '|' escape codes into HTML. A string that begins with "<!Doctype"
 * is returned unchanged, and null becomes an empty string with no wrapping. Other text is walked
 * once, character by character. Each code becomes span or br tags, or skipped characters, and
 * plain characters are copied. The result is wrapped in a light-grey span, the level text is
 * stripped by cleanTooltip, and a name heading is added in front when one is given.
 */
package com.netease.y3;

public class TooltipParser {
	private static String cleanTooltip(String tooltip){
		// The first regex removes from "点击" through the last "等级" on a line. The second removes
		// everything from the start up to the last "等级<digits>" plus the whitespace after it. The
		// second removal also drops the span that getTooltip put in front.
		return tooltip != null ? tooltip.replaceAll("点击.*等级", "").replaceAll("^.*(等级[0-9]+)\\s*","") : "";
	}


	public static String getTooltip(String name,String tooltip){
		
		if(tooltip==null){
			 tooltip ="";
		}else if(tooltip.indexOf("<!Doctype")==0){
			return  tooltip;
		}else{
		    Debug.i(tooltip);
		    char[] _tooltip=tooltip.toCharArray();
			   
		    // Counts spans opened by |c or |C; |r appends a closing tag whether or not the count
		    // is above zero.
		    int spanStack=0;
		    StringBuffer outTooltip=new StringBuffer();
		    outTooltip.append("<span style=\"color:#eeeeee;\">");

		    char START='(';
		    char END=')';
		    StringBuffer color;
		    StringBuffer b;
		    StringBuffer ico;
		    
		    int l=_tooltip.length;
		    for(int i = 0; i < l; i++) {  
			  // The character after '|' is read as the code and is never copied. Codes not listed
			  // in the switch are dropped with no output.
			  if(_tooltip[i]=='|'){
				   i++;
				
				   switch(_tooltip[i]){
					   case 'a'://左边距
						   outTooltip.append("<span style=\"margin-left:5px;color:#eeeeee\">");
						   break;
					   case 'b'://跳过括号内的文本
						   // For |b(...) the text between the parentheses is gathered but not
						   // appended, so it vanishes from the output.
						   if(_tooltip[++i]==START){
							   b=new StringBuffer();
							   while(_tooltip[++i]!=END){
								   b.append(_tooltip[i]);
							   }
						   }
						   break;
					   case 'i'://显示消耗或冷却
						   if(_tooltip[++i]==START){
							   ico=new StringBuffer();
							   while(_tooltip[++i]!=END){
								   ico.append(_tooltip[i]);
							   }
								
							   // |i followed by a parenthesised two-character value adds a cost
							   // label. |i not followed by '(' skips five characters and adds a
							   // cooldown label on a new line.
							   if(ico.length()==2){
								  outTooltip.append("<span style=\"color:#eee;\">消耗：</span>");
							   }
						   }else{
							   i=i+5;
							   outTooltip.append("<br /><span style=\"color:#eee;\">冷却：</span>");
						   }
						   break;
					   case 'f'://跳过两个字符
								   i=i+2;
						   break;
					   case 'c'://颜色设置part 
					   case 'C':
						   color=new StringBuffer();
						   // Takes six characters starting three after the code. For "|cFF00FF00"
						   // with 'c' at k: m=k+8, i=k+2, and the loop appends k+3..k+8, which is
						   // "00FF00". The first two characters after 'c' are skipped.
						   int m=i+8; 
						   i=i+2;
						   while(i+1<=m){
							   color.append(_tooltip[++i]);
						   }
						   
						   outTooltip.append("<span style=\"color:#"+ color.toString()+"\">");
						   spanStack++;
						   break;
					   case 'n'://回车
						  outTooltip.append("<br />");
						  break;
					   case 'r'://结束颜色设置part
						  if(spanStack>0){
							  outTooltip.append("</span>");
							  spanStack--;
						  }else{
							  outTooltip.append("</span>");
						  }
						  break;
					   case 'w'://跳过四个字符
					   case 'x':
					   case 'h':
					   case 'y':
						  // Each of w, x, h and y drops the four characters that follow the code.
						  i=i+4;
						  break;
				   }
			  }else{
				  outTooltip.append(String.valueOf(_tooltip[i]));
			  }
			}
		
			outTooltip.append("</span>");
		
			String clearedTooltip=cleanTooltip(outTooltip.toString()) ;
			// A null or empty name leaves the tooltip with no heading.
			if(name==null || name.equals("")){
			}else{
				clearedTooltip="<h2 style=\"color:#eee; float:left; margin:0;\">"+name+"</h2>"+clearedTooltip;
			}
			
			tooltip=clearedTooltip;
		}
		
		return tooltip;
	}
}
