/*
 * Copies page margins from a WordPageMar into the section properties of the document body,
 * creating the section and page margin elements when they are missing. Any exception is logged and
 * swallowed, so the document keeps whatever margins were already written.
 */
package kd.epm.far.business.fidm.word.helper;

import com.deepoove.poi.xwpf.NiceXWPFDocument;

import java.math.BigInteger;

import kd.epm.far.business.fidm.word.dto.WordPageMar;
import kd.epm.far.common.common.log.BcmLogFactory;
import kd.epm.far.common.common.log.WatchLogger;

import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTPageMar;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSectPr;

public class WordPageHelper {
    private static WatchLogger logger = BcmLogFactory.getWatchLogInstance(WordPageHelper.class);
    public static void setPageMargin(NiceXWPFDocument document, WordPageMar wordPageMar) {
        // apply the given page margins to the document's section properties
        try{
            // With no margin values, no inner document or no body, the document is left unchanged.
            if(wordPageMar == null){
                return;
            }

            if(document.getXWPFDocument() == null){
                return;
            }

            if(document.getXWPFDocument().getDocument().getBody() == null){
                return;
            }

            // The section properties on the body govern the document's last section, and they are
            // created if absent so margins can always be written.
            CTSectPr ctSectPr = document.getXWPFDocument().getDocument().getBody().getSectPr();
            if(ctSectPr == null){
                ctSectPr = document.getXWPFDocument().getDocument().getBody().addNewSectPr();
            }

            CTPageMar ctPageMar = ctSectPr.getPgMar();
            if(ctPageMar == null){
                ctPageMar = ctSectPr.addNewPgMar();
            }

            // The gutter is always forced to zero, whatever the source value.
            ctPageMar.setGutter(BigInteger.valueOf(0));

            // Each value is cast to long, which truncates toward zero, so 1800.9 is written as
            // 1800; OOXML page margins are in twentieths of a point, where 1440 is one inch.
            ctPageMar.setLeft(BigInteger.valueOf((long)wordPageMar.getLeft()));

            ctPageMar.setRight(BigInteger.valueOf((long)wordPageMar.getRight()));

            ctPageMar.setTop(BigInteger.valueOf((long)wordPageMar.getTop()));

            ctPageMar.setBottom(BigInteger.valueOf((long)wordPageMar.getBottom()));

            ctPageMar.setHeader(BigInteger.valueOf((long)wordPageMar.getHeader()));

            ctPageMar.setFooter(BigInteger.valueOf((long)wordPageMar.getFooter()));

        }
        catch(Exception ex){
            // Failures are logged rather than thrown, so the caller cannot tell whether the
            // margins were applied.
            logger.error("fidm setPageMargin fail", ex);
        }


    }
}
